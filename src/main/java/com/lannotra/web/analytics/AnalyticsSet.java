/*
 * Passes the identifier "analytics" and the manager to the ProcessorSet base constructor.
 */
package com.lannotra.web.analytics;

import net.aionstudios.jdc.processor.ProcessorManager;
import net.aionstudios.jdc.processor.ProcessorSet;

public class AnalyticsSet extends ProcessorSet {

	public AnalyticsSet(ProcessorManager pm) {
		super("analytics", pm);
	}

}
