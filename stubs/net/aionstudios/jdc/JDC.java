package net.aionstudios.jdc;

import net.aionstudios.jdc.processor.ProcessorManager;

/**
 * Stand-in for the JDC framework's application base class: the host loads the subclass, calls
 * initialize() once and serves pages with the processors registered on its manager.
 */
public abstract class JDC {

	private final ProcessorManager processorManager = new ProcessorManager();

	public abstract void initialize();

	public ProcessorManager getProcessorManager() {
		return processorManager;
	}

}
