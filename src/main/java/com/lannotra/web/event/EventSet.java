/*
 * Declares a processor set named "event", bound to the given processor manager.
 */
package com.lannotra.web.event;

import net.aionstudios.jdc.processor.ProcessorManager;
import net.aionstudios.jdc.processor.ProcessorSet;

public class EventSet extends ProcessorSet {

	public EventSet(ProcessorManager pm) {
		super("event", pm);
	}

}
