/*
 * Declares a processor set named "sponsor", passing the given manager to the ProcessorSet
 * constructor.
 */
package com.lannotra.web.sponsor;

import net.aionstudios.jdc.processor.ProcessorManager;
import net.aionstudios.jdc.processor.ProcessorSet;

public class SponsorSet extends ProcessorSet {

	public SponsorSet(ProcessorManager pm) {
		super("sponsor", pm);
	}

}
