/*
 * Static helpers that test values for emptiness by type code, read a whole reader into one string,
 * strip a few accents, pull a value out of a simple XML tag and decode the five standard XML
 * entities. A static map, filled once at class load, holds the accent replacements that
 * simplifyUnicodeString applies.
 */
package com.lanrivio.better.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UtilFunctions {

	private static final String TAG_CHARCOMB = "charcombination";
	private static final String TAG_REPLACEMENT = "replacement";
	
	private static HashMap<String, String> charCombinations = new HashMap<String, String>();
	
	static {
		charCombinations.put(CommonConstants.LOWERCASE_A_ACCENTED, "a");
		charCombinations.put(CommonConstants.LOWERCASE_O_ACCENTED, "o");
		charCombinations.put(CommonConstants.LOWERCASE_A_TILDE, "a");
		charCombinations.put(CommonConstants.LOWERCASE_E_ACCENTED, "e");
	}
	
	/**
	 * Null counts as empty for every type code. Otherwise the value must be of the type the code
	 * implies, or the cast throws ClassCastException. An unrecognised code returns false.
	 */
	public static boolean isEmptyValue(Object val, int type) {
		switch(type) {
		case CommonConstants.TYPE_STRING:
			if (val == null || val.equals(CommonConstants.EMPTY_STRING))
				return true;
			break;
		case CommonConstants.TYPE_DOUBLE:
			if (val == null || ((Double)val).doubleValue() == 0)
				return true;
			break;
		case CommonConstants.TYPE_LONG:
			if (val == null || ((Long)val).longValue() == 0)
				return true;
			break;
		case CommonConstants.TYPE_LIST:
			if (val == null || ((List)val).size() == 0)
				return true;
			break;
		}
		return false;
	}
	
	/**
	 * Reads to the end of the stream and joins the lines with no separator, so "a\nb" becomes
	 * "ab". The reader is left open.
	 */
	public static String getDataFromReader(BufferedReader reader) throws IOException {
		String res = CommonConstants.EMPTY_STRING;
		String line = null;
		while ((line = reader.readLine()) != null) {
			res += line;
		}
		return res;
	}

	/**
	 * Null or empty input returns the empty string. Each mapping goes through replaceAll, so its
	 * key is treated as a regular expression.
	 */
	public static String simplifyUnicodeString(String originalUnicodeString) {
		if (UtilFunctions.isEmptyValue(originalUnicodeString, CommonConstants.TYPE_STRING)) {
			return CommonConstants.EMPTY_STRING;
		}
		if (charCombinations == null) {
			return originalUnicodeString;
		}
		String result = originalUnicodeString;
		Iterator<String> charMappingsIterator = charCombinations.keySet().iterator();
		while (charMappingsIterator.hasNext()) {
			String key = charMappingsIterator.next();
			String value = charCombinations.get(key);
			if (key != null && value != null) {
				result = result.replaceAll(key, value);
			}
		}
		return result;
	}
	/**
	 * Uses the first opening tag and the first closing tag, so "<x>5</x>" with tagName "x" returns
	 * "5".
	 */
	public static String extractXmlValue(String data, String tagName) {
		String tag = "<" + tagName + ">";
		String close = "</" + tagName + ">";
		return data.substring(data.indexOf(tag) + tag.length(), data.indexOf(close));
	}
	
	public static String decodeXMLChars(String encodedString) {
		StringBuilder sb = new StringBuilder(encodedString);
		decodeXMLElement(sb, "&apos;", "'");
		decodeXMLElement(sb, "&quot;", "\"");
		decodeXMLElement(sb, "&lt;", "<");
		decodeXMLElement(sb, "&gt;", ">");
		// Last, so that an escaped "&amp;lt;" gives "&lt;" and not "<".
		decodeXMLElement(sb, "&amp;", "&");
		return sb.toString();
	}
	
	/**
	 * Searches on after each replacement, so every occurrence is replaced, but not one that a
	 * replacement itself creates.
	 */
	private static void decodeXMLElement(StringBuilder sb, String elem, String repr) {
		 int at = sb.indexOf(elem);
		 while (at >= 0) {
			 sb.replace(at, at + elem.length(), repr);
			 at = sb.indexOf(elem, at + repr.length());
		 }
	}
	
}
