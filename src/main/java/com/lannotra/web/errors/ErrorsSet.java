/*
 * Declares a processor set named "errors", bound to the given processor manager.
 */
package com.lannotra.web.errors;

import net.aionstudios.jdc.processor.ProcessorManager;
import net.aionstudios.jdc.processor.ProcessorSet;

public class ErrorsSet extends ProcessorSet {

	public ErrorsSet(ProcessorManager pm) {
		super("errors", pm);
	}

}
