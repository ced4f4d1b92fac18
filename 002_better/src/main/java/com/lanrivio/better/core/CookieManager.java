/*
 * Keeps the cookies of exchanger connections in a java.net.CookieManager that accepts every cookie
 * and, given no store, uses its default in-memory one. storeCookies feeds a response's headers
 * into that store, and setCookies builds a Cookie request header from the stored cookies matching
 * a URL, so it must run before the connection connects. hasCookieNamed and clearCookiesForDomain
 * inspect and prune the same store. Failures are only logged, to the logger picked by
 * initLoggerForExchanger, which is the system logger until then.
 */
package com.lanrivio.better.core;

import com.lanrivio.better.util.CommonConstants;
import com.lanrivio.better.util.UtilFunctions;
import com.lanrivio.better.util.logging.LogManager;

import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Keeps the cookies that responses set, per domain, and sends back the ones that match a
 * connection's host.
 */
public class CookieManager {

	private Logger logger = LogManager.getSystemLoggerInstance();
	private java.net.CookieManager cookies = new java.net.CookieManager(null, CookiePolicy.ACCEPT_ALL);

	/**
	 * An empty name, or one not listed below, leaves the current logger in place.
	 */
	public void initLoggerForExchanger(String exchangerName) {
		if (UtilFunctions.isEmptyValue(exchangerName, CommonConstants.TYPE_STRING))
			return;
		if ("Betfair".equals(exchangerName))
			logger = LogManager.getBetfairLoggerInstance();
		else if ("Betdaq".equals(exchangerName))
			logger = LogManager.getBetdaqLoggerInstance();
		else if ("Betliner".equals(exchangerName))
			logger = LogManager.getBetlinerLoggerInstance();
		else if ("WBX".equals(exchangerName))
			logger = LogManager.getWBXLoggerInstance();
	}

	/**
	 * Reads the response headers of the connection, so the request is sent if it was not yet.
	 */
	public void storeCookies(URLConnection conn) {
		try {
			// put reads the Set-Cookie headers against this URI; a cookie with no Domain attribute
			// gets the URI's host as its domain.
			cookies.put(conn.getURL().toURI(), conn.getHeaderFields());
			logger.debug("Cookies kept: " + cookies.getCookieStore().getCookies());
		} catch (Exception e) {
			logger.error("Problems storing cookies from " + conn.getURL(), e);
		}
	}

	/**
	 * Must be called before the connection is connected.
	 */
	public void setCookies(URLConnection conn) {
		StringBuilder header = new StringBuilder();
		try {
			// The store gives the unexpired cookies matching the host, joined as "name=value;
			// name=value".
			for (HttpCookie cookie : cookies.getCookieStore().get(conn.getURL().toURI())) {
				if (header.length() > 0)
					header.append("; ");
				header.append(cookie.getName()).append('=').append(cookie.getValue());
			}
		} catch (Exception e) {
			logger.error("Problems setting cookies for " + conn.getURL(), e);
		}
		// When nothing matches, no Cookie header is set at all, so a request to another host
		// carries none.
		if (header.length() > 0)
			conn.setRequestProperty("Cookie", header.toString());
	}

	public boolean hasCookieNamed(String name) {
		for (HttpCookie cookie : cookies.getCookieStore().getCookies()) {
			if (cookie.getName().equals(name))
				return true;
		}
		return false;
	}

	public void clearCookiesForDomain(String domain) {
		CookieStore store = cookies.getCookieStore();
		// Loops over a copy so that removing from the store never touches the list being walked.
		for (HttpCookie cookie : new ArrayList<HttpCookie>(store.getCookies())) {
			if (cookie.getDomain() != null && cookie.getDomain().endsWith(domain))
				store.remove(null, cookie);
		}
	}
}
