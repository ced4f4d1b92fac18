/*
 * Converts amounts between two currency codes using a rate read from a finance web page. Rates are
 * cached in a static map shared by all instances and keyed per code pair.
 */
package com.lanrivio.better.util;

import com.lanrivio.better.core.URLHandler;

import java.io.BufferedReader;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

public class CurrencyConverter {

	private String from;
	private String to;
	
	private final static String FINANCE_DATA = "google.finance.data";

	/**
	 * Keyed by the two codes joined, so "EUR" and "USD" give "EURUSD"; the same joined string
	 * forms the page query.
	 */
	private static Map<String, CurrencyPair> ratios = new TreeMap<String, CurrencyPair>();
	
	public CurrencyConverter(String from, String to) {
		this.from = from;
		this.to = to;
	}
	
	public double convert(double fromVal) throws Exception {
		return fromVal*getRatio();
	}
	
	public double getRatio() throws Exception {

		double ratio = 0.0;
		if (ratios.get(from+to) != null && (System.currentTimeMillis() - ratios.get(from+to).getDate()) < 1800000) { //keeps a variable containing all of the data and only retrieve it if half an hour has passed since the last retrieval
			return ratios.get(from+to).getRatio();
		}
		
		URLHandler handler = new URLHandler();
		StringBuffer url = new StringBuffer();
		url.append(CommonConstants.GOOGLE_FINANCE);
		url.append("?q=");
		url.append(from);
		url.append(to);
		BufferedReader result = (BufferedReader) handler.doGet(new URL(url.toString()), false);

		String line = null; 
		HTML2Text converter = new HTML2Text();
		try {
			do { 
				line = result.readLine();
				if (line != null) {
					line = converter.convert(line);
					// The first text line that names both codes and contains a 1, outside the
					// page's data block, is taken as the rate line. For example, "1 EUR = 1.35
					// USD" yields 1.35, the trimmed text between "=" and the target code.
					if (line.contains(from) && line.contains(to) && line.contains("1") && !line.contains(FINANCE_DATA)) {
						ratio = Double.parseDouble(line.substring(line.indexOf("=") + 1, line.indexOf(to)).trim());
						ratios.put(from+to, new CurrencyPair(ratio));
						return ratio;
					}
				}
			} while (line != null);
		} finally {
			result.close();
		}
		
		// Reached only when no line matched. It returns 0.0 and caches nothing, so the next call
		// fetches again.
		return ratio;
	}
	
}
