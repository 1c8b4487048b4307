/*
 * Sets an element's href to a link page and forwards a "pageReturn" target as a URL-encoded query
 * parameter. The public constructor points the link at the sign-up page and treats the sign-in
 * page as its form page. Subclasses can supply other page pairs through the protected constructor.
 */
package com.lannotra.web.link;

import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import net.aionstudios.jdc.content.JDCHeadElement;
import net.aionstudios.jdc.content.RequestVariables;
import net.aionstudios.jdc.processor.ComputeSchedule;
import net.aionstudios.jdc.processor.ElementProcessor;
import net.aionstudios.jdc.processor.ProcessorSet;

public class RegisterReturnLinkProcessor extends ElementProcessor {

	/**
	 * When the current page equals formPage, the link passes along only a pageReturn that already
	 * exists.
	 */
	private String formPage;
	private String linkPage;

	public RegisterReturnLinkProcessor(ProcessorSet set) {
		this("registerreturn", set, "/account/signin.jdc", "/account/signup.jdc");
	}

	/**
	 * A link to linkPage that forwards only an incoming pageReturn when it stands on formPage.
	 */
	protected RegisterReturnLinkProcessor(String name, ProcessorSet set, String formPage, String linkPage) {
		super(name, set, ComputeSchedule.LIVE);
		this.formPage = formPage;
		this.linkPage = linkPage;
	}

	@Override
	public void generateContent(JDCHeadElement element, HttpExchange he, RequestVariables vars, Map<String, Object> pageVariables) {

		// On the form page itself, the link does not point back to that page, so only an incoming
		// return target is forwarded.
		if(vars.getPage().equals(formPage)) {
			if(vars.getGet().containsKey("pageReturn")) {
				try {
					// The value is URL-encoded, so a target like "/a b?x=1" becomes
					// "%2Fa+b%3Fx%3D1". If encoding fails, the stack trace is printed and no href
					// is set.
					element.setAttribute("href", linkPage + "?pageReturn=" + URLEncoder.encode(vars.getGet().get("pageReturn"), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				element.setAttribute("href", linkPage);
			}
		} else {
			try {
				// On any other page, an incoming pageReturn is forwarded unchanged. Otherwise the
				// current page becomes the return target, so leaving "/events.jdc" gives
				// "?pageReturn=%2Fevents.jdc".
				element.setAttribute("href", linkPage + "?pageReturn=" + URLEncoder.encode(vars.getGet().containsKey("pageReturn") ? vars.getGet().get("pageReturn") : vars.getPage(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void generateContent(JDCHeadElement element) { }

}
