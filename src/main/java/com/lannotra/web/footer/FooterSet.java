/*
 * Declares a processor set named "footer", bound to the given processor manager.
 */
package com.lannotra.web.footer;

import net.aionstudios.jdc.processor.ProcessorManager;
import net.aionstudios.jdc.processor.ProcessorSet;

public class FooterSet extends ProcessorSet {

	public FooterSet(ProcessorManager pm) {
		super("footer", pm);
	}

}
