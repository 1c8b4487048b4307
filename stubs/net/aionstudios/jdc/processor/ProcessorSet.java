package net.aionstudios.jdc.processor;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the JDC processor set: a named group of processors that registers itself with its
 * manager.
 */
public abstract class ProcessorSet {

	private final String name;
	private final Map<String, Processor> processors = new HashMap<>();

	public ProcessorSet(String name, ProcessorManager pm) {
		this.name = name;
		pm.addSet(this);
	}

	public String getName() {
		return name;
	}

	void addProcessor(Processor processor) {
		processors.put(processor.getName(), processor);
	}

	Processor getProcessor(String name) {
		return processors.get(name);
	}

}
