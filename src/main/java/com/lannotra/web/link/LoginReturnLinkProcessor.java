package com.lannotra.web.link;

import net.aionstudios.jdc.processor.ProcessorSet;

/**
 * The twin of RegisterReturnLinkProcessor: a link to the sign-in page that, on the sign-up page,
 * forwards only an incoming pageReturn.
 */
public class LoginReturnLinkProcessor extends RegisterReturnLinkProcessor {

	public LoginReturnLinkProcessor(ProcessorSet set) {
		super("loginreturn", set, "/account/signup.jdc", "/account/signin.jdc");
	}

}
