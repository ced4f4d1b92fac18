package com.lanrivio.better.util;

/**
 * A currency ratio and the time it was read.
 */
public class CurrencyPair {

	private double ratio;
	private long date;

	public CurrencyPair(double ratio) {
		this.ratio = ratio;
		this.date = System.currentTimeMillis();
	}

	public double getRatio() {
		return ratio;
	}

	public long getDate() {
		return date;
	}
}
