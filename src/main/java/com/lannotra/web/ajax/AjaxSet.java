/*
 * Passes the identifier "ajax" and the manager to the ProcessorSet base constructor.
 */
package com.lannotra.web.ajax;

import net.aionstudios.jdc.processor.ProcessorManager;
import net.aionstudios.jdc.processor.ProcessorSet;

public class AjaxSet extends ProcessorSet {
	
	public AjaxSet(ProcessorManager pm) {
		super("ajax", pm);
	}

}
