package net.aionstudios.jdc.processor;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

import net.aionstudios.jdc.content.JDCHeadElement;
import net.aionstudios.jdc.content.RequestVariables;

/**
 * Stand-in for the JDC element processor: the host hands it the element that names it and puts
 * what it fills in that element's place.
 */
public abstract class ElementProcessor extends Processor {

	public ElementProcessor(String name, ProcessorSet set, ComputeSchedule schedule) {
		super(name, set);
	}

	public abstract void generateContent(JDCHeadElement element);

	public abstract void generateContent(JDCHeadElement element, HttpExchange he, RequestVariables vars,
			Map<String, Object> pageVariables);

	/**
	 * Element processors work through generateContent, so the host never computes them.
	 */
	@Override
	public void compute(HttpExchange he, RequestVariables vars, Map<String, Object> pageVariables) {}

}
