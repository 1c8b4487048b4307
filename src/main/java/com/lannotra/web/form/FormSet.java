/*
 * Declares a processor set named "form", bound to the given processor manager.
 */
package com.lannotra.web.form;

import net.aionstudios.jdc.processor.ProcessorManager;
import net.aionstudios.jdc.processor.ProcessorSet;

public class FormSet extends ProcessorSet {

	public FormSet(ProcessorManager pm) {
		super("form", pm);
	}

}
