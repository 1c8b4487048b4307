package com.lannotra.web.footer;

import com.sun.net.httpserver.HttpExchange;

import java.time.Year;
import java.util.Map;

import net.aionstudios.jdc.content.JDCHeadElement;
import net.aionstudios.jdc.content.RequestVariables;
import net.aionstudios.jdc.processor.ComputeSchedule;
import net.aionstudios.jdc.processor.ElementProcessor;
import net.aionstudios.jdc.processor.ProcessorSet;

public class CopyrightFooterProcessor extends ElementProcessor {

	public CopyrightFooterProcessor(ProcessorSet set) {
		super("copyright", set, ComputeSchedule.LIVE);
	}

	@Override
	public void generateContent(JDCHeadElement element, HttpExchange he, RequestVariables vars, Map<String, Object> pageVariables) {
		
		// The year is read from the server clock in its default zone on every call, so the footer
		// follows the turn of the year.
		element.setText("&copy; " + Year.now().getValue() + " Example Robotics. All Rights Reserved.");
		
	}

	@Override
	public void generateContent(JDCHeadElement element) { }

}
