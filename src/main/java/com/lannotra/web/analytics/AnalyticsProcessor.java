/*
 * Records one analytics row per request. compute reads proxy-supplied request headers, hashes the
 * client address and classifies the user agent. It then inserts these values, along with the
 * request URI and the current response code, into the analytics table. getFirstIfPresent supplies
 * each header value and substitutes "unknown" when the header is absent.
 */
package com.lannotra.web.analytics;

import com.sun.net.httpserver.HttpExchange;

import is.tagomor.woothee.Classifier;

import java.util.Map;

import net.aionstudios.jdc.content.RequestVariables;
import net.aionstudios.jdc.processor.Processor;
import net.aionstudios.jdc.processor.ProcessorSet;
import net.aionstudios.jdc.util.DatabaseUtils;
import net.aionstudios.jdc.util.SecurityUtils;

public class AnalyticsProcessor extends Processor {

	public AnalyticsProcessor(ProcessorSet set) {
		super("track", set);
	}
	
	/**
	 * The twelve placeholders bind in the order of the column list, and compute passes its
	 * arguments in that same order. Reordering either side shifts data into the wrong columns.
	 */
	private String insertAnalyticsQuery = "INSERT INTO `hoh_front`.`analytics` "
			+ "(`rayID`, `ipHash`, `useragent`, `referer`, `errorCode`, "
			+ "`originCountry`, `requestPage`, `agentCategory`, `agentName`, "
			+ "`agentVersion`, `agentOS_Carrier`, `agentVendor`) "
			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
	
	@Override
	public void compute(HttpExchange he, RequestVariables vars, Map<String, Object> pageVariables) {
		String rayID = getFirstIfPresent(he, "Cf-Ray");
		// The hash is taken even when the header is missing, so every request without it shares
		// the hash of "unknown".
		String ipHash = SecurityUtils.sha512Hash(getFirstIfPresent(he, "CF-Connecting-IP"));
		String ua = getFirstIfPresent(he, "User-Agent");
		// The parsed map is read for category, name, version, os and vendor. When there is no
		// User-Agent header, the literal "unknown" is what gets classified.
		Map<String, String> parsed = Classifier.parse(ua);
		String referer = getFirstIfPresent(he, "Referer");
		String country = getFirstIfPresent(he, "Cf-Ipcountry");
		String requestPage = he.getRequestURI().toString();
		String agentCategory = parsed.get("category");
		String agentName = parsed.get("name");
		String agentVersion = parsed.get("version");
		String agentOS_Carrier = parsed.get("os");
		String agentVendor = parsed.get("vendor");
		// The recorded code is whatever response code vars holds at the moment this processor
		// runs.
		DatabaseUtils.prepareAndExecute(insertAnalyticsQuery, true, rayID, ipHash, ua, 
				referer, vars.getResponseCode().getCode(), country, requestPage,
				agentCategory, agentName, agentVersion, agentOS_Carrier, agentVendor);
	}
	
	private String getFirstIfPresent(HttpExchange he, String header) {
		return (he.getRequestHeaders().containsKey(header)) ? he.getRequestHeaders().getFirst(header) : "unknown";
	}

}
