package net.aionstudios.jdc.processor;

/**
 * Stand-in for the JDC compute schedule; this host computes every element on each request.
 */
public enum ComputeSchedule {
	LIVE
}
