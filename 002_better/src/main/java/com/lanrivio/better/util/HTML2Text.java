package com.lanrivio.better.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Turns HTML into its text: block tags become line breaks, other tags are dropped and entities
 * decoded. Blank lines and the spaces around line breaks go, so a line of tags only gives "".
 */
public class HTML2Text {

	private static final Pattern BLOCK_TAG = Pattern.compile("(?i)</?(br|p|div|tr|li|table|h[1-6])\\b[^>]*>");
	private static final Pattern TAG = Pattern.compile("<[^>]*>");
	private static final Pattern NUMERIC_ENTITY = Pattern.compile("&#(\\d+);");

	private Logger logger;

	public void init(Logger logger) {
		this.logger = logger;
	}

	public String convert(String html) {
		String text = BLOCK_TAG.matcher(html).replaceAll("\n");
		text = TAG.matcher(text).replaceAll("");
		text = text.replace("&nbsp;", " ").replace("&euro;", "\u20ac").replace("&pound;", "\u00a3")
				.replace("&quot;", "\"").replace("&apos;", "'").replace("&lt;", "<").replace("&gt;", ">");
		Matcher m = NUMERIC_ENTITY.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1)))));
		m.appendTail(sb);
		text = sb.toString().replace("&amp;", "&").replaceAll("[ \\t]*\\n\\s*", "\n").trim();
		if (logger != null)
			logger.debug("HTML converted to text: " + text);
		return text;
	}
}
