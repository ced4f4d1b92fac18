/*
 * Sends HTTP POST and GET requests, with optional extra headers and cookies from this instance's
 * CookieManager. The GET methods return a reader that disconnects on close, and throw on any
 * status but 200. executeGet only reports whether the status was 200. The four-argument doPost
 * logs through logger, which stays null until setLoggerForExchanger picks one.
 */
package com.lanrivio.better.core;

import com.lanrivio.better.exceptions.CommonURLException;
import com.lanrivio.better.util.CommonConstants;
import com.lanrivio.better.util.UtilFunctions;
import com.lanrivio.better.util.logging.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Wrapper on URL HttpConnection posted methods
 * for different occasions!
 * Personalities are cookies and extended logging
 * for "Match Requests".
 * 
 *
 */
public class URLHandler {
	
	/**
	 * A name outside the four checked in setLoggerForExchanger leaves this unchanged, possibly
	 * still null.
	 */
	private Logger logger = null;
	/**
	 * One cookie manager per handler. Every request sent with useCookies draws on it.
	 */
	private CookieManager manager = new CookieManager();
	
	/**
	 * The cookie manager is told the name even when no logger matched it.
	 */
	public void setLoggerForExchanger(String exchangerName) {
		if (!UtilFunctions.isEmptyValue(exchangerName, CommonConstants.TYPE_STRING)) {
			if ("Betfair".equals(exchangerName)) {
				logger = LogManager.getBetfairLoggerInstance();
			} else if ("Betdaq".equals(exchangerName)) {
				logger = LogManager.getBetdaqLoggerInstance();
			} else if ("Betliner".equals(exchangerName)) {
				logger = LogManager.getBetlinerLoggerInstance();
			} else if ("WBX".equals(exchangerName)) {
				logger = LogManager.getWBXLoggerInstance();
			}
			manager.initLoggerForExchanger(exchangerName);
		}
	}
	
	/**
	 * Opens the output stream and closes it without writing a body. The connection is returned for
	 * doGetForPost to read the response, and any failure is wrapped in CommonURLException.
	 */
	public URLConnection doPost(URL url) throws CommonURLException {
		OutputStreamWriter wr = null;
		URLConnection conn = null;
		try {
			conn = url.openConnection();
			conn.setDoOutput(true);
		    wr = new OutputStreamWriter(conn.getOutputStream());
		    wr.flush();
		} catch (Exception e) {
			throw new CommonURLException(e);
		} finally {
			try {
				if (wr != null)
					wr.close();
			} catch (IOException e1) {
				throw new CommonURLException(e1);
			}
		}
		return conn;
	}
	
	/**
	 * Method, headers and cookies are set before getOutputStream, because that call connects and
	 * HttpURLConnection rejects request properties after connecting. With a null body nothing
	 * connects here; reading the response later sends the request.
	 */
	public URLConnection doPost(URL endpoint, byte[] requestBodyBytes, Map<String, String> additionalRequestHeaders, boolean useCookies) throws CommonURLException {
		logger.info("Initiate doPost procedure with url: " + endpoint + "\n and additional " +
				"request headers " + additionalRequestHeaders);
		try {
			HttpURLConnection urlc = (HttpURLConnection) endpoint.openConnection();
			try {
				urlc.setRequestMethod("POST");
			} catch (ProtocolException e) {
				throw new CommonURLException(e);
			}
			urlc.setDoOutput(true);
			urlc.setDoInput(true);
			urlc.setAllowUserInteraction(true);
			if (additionalRequestHeaders != null) {
				for (String key : additionalRequestHeaders.keySet()) {
					urlc.setRequestProperty(key, additionalRequestHeaders.get(key));
				}
			}
			if (useCookies) {
				manager.setCookies(urlc);
			}
			
			if (requestBodyBytes != null) {
				OutputStream out = urlc.getOutputStream();
				out.write(requestBodyBytes, 0, requestBodyBytes.length);
				out.flush();
				out.close();
			}
			return urlc;
		} catch (IOException e) {
			throw new CommonURLException(e);
		}
	}
	
	/**
	 * A null url returns null. For 200 the caller gets a SurebetBuffReader and must cast it from
	 * Object and close it to release the connection.
	 */
	public Object doGet(URL url, boolean useCookies) throws CommonURLException {
		BufferedReader rd = null;
		HttpURLConnection conn = null;
		try {
			if (url != null) {
			    conn = (HttpURLConnection)url.openConnection();
				
				if (useCookies) {
					manager.setCookies(conn);
				}
			    conn.connect();
			    // getResponseCode sends the request if needed. Any other code, such as 204 or 404,
			    // disconnects and throws.
			    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			    	conn.disconnect();
			    	throw new CommonURLException("Problems requesting this url: " + url.toString());
			    }
			    rd = new SurebetBuffReader(conn);
			}
		} catch (IOException e) {
			throw new CommonURLException(e);
		}
		return rd;
	}
	
	/**
	 * Same as the other doGet but sets GET explicitly and applies the extra headers, which must
	 * happen before connect.
	 */
	public Object doGet(URL url, Map<String, String> additionalRequestHeaders, boolean useCookies) throws CommonURLException {
		BufferedReader rd = null;
		HttpURLConnection conn = null;
		try {
			if (url != null) {
			    conn = (HttpURLConnection)url.openConnection();
			    conn.setRequestMethod("GET");
			    if (additionalRequestHeaders != null) {
			    	for (String key : additionalRequestHeaders.keySet()) {
			    		conn.setRequestProperty(key, additionalRequestHeaders.get(key));
			    	}
			    }
			    if (useCookies) {
			    	manager.setCookies(conn);
			    }
			    conn.connect();
			    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			    	conn.disconnect();
			    	throw new CommonURLException("Problems requesting this url: " + url.toString());
			    }
			    rd = new SurebetBuffReader(conn);
			}
		} catch (IOException e) {
			throw new CommonURLException(e);
		}
		return rd;
	}
	
	/**
	 * Sends the request and checks only the status; the body is never read. Errors come out as
	 * RuntimeException, not CommonURLException.
	 */
	public boolean executeGet(URL url, boolean useCookies) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection)url.openConnection();
			if (useCookies) {
				manager.setCookies(conn);
			}
		    conn.connect();
		    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
		    	return false;
		    }
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			conn.disconnect();
			conn = null;
		}
		return true;
	}
	
	/**
	 * The header variant of executeGet, with the same status-only result and error handling.
	 */
	public boolean executeGet(URL url, Map<String, String> additionalRequestHeaders, boolean useCookies) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
		    if (additionalRequestHeaders != null) {
		    	for (String key : additionalRequestHeaders.keySet()) {
		    		conn.setRequestProperty(key, additionalRequestHeaders.get(key));
		    	}
		    }
		    if (useCookies) {
		    	manager.setCookies(conn);
		    }
		    conn.connect();
		    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
		    	return false;
		    }
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			conn.disconnect();
			conn = null;
		}
		return true;
	}
	
	/**
	 * Returns a plain BufferedReader, so closing it does not disconnect the connection the way
	 * SurebetBuffReader does. Reading the input stream sends the request if that hasn't happened
	 * yet.
	 */
	public Object doGetForPost(URLConnection conn) throws CommonURLException {
		BufferedReader rd = null;
		try {
			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		} catch (IOException e) {
			throw new CommonURLException(e);
		}
		return rd;
	}

	/**
	 * Exposes the same manager the requests use, so cookies read or set through it affect later
	 * calls.
	 */
	public CookieManager getManager() {
		return manager;
	}
}
