/*
 * Declares the processor set named "account", built on the given ProcessorManager.
 */
package com.lannotra.web.account;

import net.aionstudios.jdc.processor.ProcessorManager;
import net.aionstudios.jdc.processor.ProcessorSet;

public class AccountSet extends ProcessorSet {

	public AccountSet(ProcessorManager pm) {
		super("account", pm);
	}

}
