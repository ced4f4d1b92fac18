/*
 * Runs a local HttpServer on a free port that sets an SID cookie on /login and answers each
 * request with its Cookie header, or "null" when there is none. Through it, URLHandler's
 * CookieManager is checked to store the cookie, send it only to its own host and drop it by
 * domain. The second test checks HTML2Text on a line of tags only, on inline tags and on entities.
 */
package com.lanrivio.better.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivio.better.util.HTML2Text;
import com.lanrivio.better.util.UtilFunctions;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.Test;

public class URLHandlerTest {

	@Test
	public void keepsCookiesPerHostUntilCleared() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().equals("/login"))
				exchange.getResponseHeaders().add("Set-Cookie", "SID=abc; Path=/");
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			byte[] body = String.valueOf(cookie).getBytes();
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try {
			String base = "http://www.betliner.com:" + server.getAddress().getPort();
			URLHandler handler = new URLHandler();
			handler.setLoggerForExchanger("Betliner");
			// storeCookies reads the response headers of the login connection.
			handler.getManager().storeCookies(handler.doPost(new URL(base + "/login"), null, null, false));
			assertTrue(handler.getManager().hasCookieNamed("SID"));
			assertEquals("SID=abc", read(handler, base + "/page"));
			// Same server under another host name: no Cookie header, so the body is "null".
			assertEquals("null", read(handler, "http://127.0.0.1:" + server.getAddress().getPort() + "/page"));
			handler.getManager().clearCookiesForDomain("betliner.com");
			assertFalse(handler.getManager().hasCookieNamed("SID"));
			// After clearing, the cookie is no longer sent to the host that set it.
			assertEquals("null", read(handler, base + "/page"));
		} finally {
			server.stop(0);
		}
	}

	private String read(URLHandler handler, String url) throws Exception {
		// The cast relies on doGet with true giving a BufferedReader.
		BufferedReader reader = (BufferedReader) handler.doGet(new URL(url), true);
		String data = UtilFunctions.getDataFromReader(reader);
		reader.close();
		return data;
	}

	@Test
	public void html2TextKeepsBlockLinesAndDecodes() {
		HTML2Text converter = new HTML2Text();
		// Every tag is dropped or becomes a line break, and trimming leaves "".
		assertEquals("", converter.convert("<tr><td class=\"x\">"));
		assertEquals("*Man Utd v Chelsea [Offers]*", converter.convert("<td><b>*Man Utd v Chelsea [Offers]*</b></td>"));
		// Each div becomes a line break, &euro; the euro sign, &nbsp; a space, and &amp; is
		// decoded last into "&".
		assertEquals("Available: \u20ac250.00\nExposure: 0 & more",
				converter.convert("<div><span>Available:</span> &euro;250.00</div><div>Exposure: 0&nbsp;&amp; more</div>"));
	}
}
