package net.aionstudios.jdc.processor;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

import net.aionstudios.jdc.content.RequestVariables;

/**
 * Stand-in for the JDC processor: registers itself with its set; the host runs compute() where a
 * page names it and drops the marker element.
 */
public abstract class Processor {

	private final String name;

	public Processor(String name, ProcessorSet set) {
		this.name = name;
		set.addProcessor(this);
	}

	public String getName() {
		return name;
	}

	public abstract void compute(HttpExchange he, RequestVariables vars, Map<String, Object> pageVariables);

}
