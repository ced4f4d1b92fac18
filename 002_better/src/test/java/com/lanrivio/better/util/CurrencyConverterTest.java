/*
 * Starts the pages once, then checks that CurrencyConverter reads EUR to GBP as 0.85 and gives 0.0
 * for an unknown pair instead of throwing.
 */
package com.lanrivio.better.util;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInWeb;

public class CurrencyConverterTest {

	@BeforeClass
	public static void startPages() throws Exception {
		StandInWeb.start();
	}

	@Test
	public void readsTheRatioAndGivesZeroForAnUnknownPair() throws Exception {
		assertEquals(0.85, new CurrencyConverter("EUR", "GBP").getRatio(), 0);
		assertEquals(0.0, new CurrencyConverter("EUR", "XYZ").getRatio(), 0);
	}
}
