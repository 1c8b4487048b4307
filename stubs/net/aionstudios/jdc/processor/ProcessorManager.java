package net.aionstudios.jdc.processor;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the JDC processor manager: holds the processor sets by name.
 */
public class ProcessorManager {

	private final Map<String, ProcessorSet> sets = new HashMap<>();

	void addSet(ProcessorSet set) {
		sets.put(set.getName(), set);
	}

	/**
	 * Finds a processor by its "set:name" reference, or returns null.
	 */
	public Processor getProcessor(String reference) {
		String[] parts = reference.split(":", 2);
		ProcessorSet set = sets.get(parts[0]);
		return (set == null || parts.length < 2) ? null : set.getProcessor(parts[1]);
	}

}
