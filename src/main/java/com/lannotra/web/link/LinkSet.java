/*
 * Declares a processor set named "link", bound to the given processor manager.
 */
package com.lannotra.web.link;

import net.aionstudios.jdc.processor.ProcessorManager;
import net.aionstudios.jdc.processor.ProcessorSet;

public class LinkSet extends ProcessorSet {

	public LinkSet(ProcessorManager pm) {
		super("link", pm);
	}

}
