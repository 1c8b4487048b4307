/*
 * Declares a processor set named "session", passing the given manager to the ProcessorSet
 * constructor.
 */
package com.lannotra.web.session;

import net.aionstudios.jdc.processor.ProcessorManager;
import net.aionstudios.jdc.processor.ProcessorSet;

public class SessionSet extends ProcessorSet {

	public SessionSet(ProcessorManager pm) {
		super("session", pm);
	}

}
