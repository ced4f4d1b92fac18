package com.lanrivio.better.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import junit.framework.Test;
import junit.framework.TestResult;

import org.junit.BeforeClass;

import standin.StandInWeb;

/**
 * Runs TesterRunner's suites against the stand-in exchanges.
 */
public class TesterRunnerTest {

	@BeforeClass
	public static void startPages() throws Exception {
		StandInWeb.start();
	}

	/** Builds and runs the suite, and gives what it printed. */
	private String assertPasses(Callable<Test> suite, int tests) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		TestResult result = new TestResult();
		try {
			suite.call().run(result);
		} finally {
			System.setOut(out);
		}
		assertEquals(tests, result.runCount());
		assertTrue(result.wasSuccessful());
		return buffer.toString();
	}

	@org.junit.Test
	public void selectWinner() throws Exception {
		String printed = assertPasses(TesterRunner::selectWinner, 1);
		for (String exchanger : new String[] { "Betfair", "Betdaq", "WBX" })
			assertTrue(printed, printed.contains("Matches found at " + exchanger + ": 1"));
	}

	@org.junit.Test
	public void configDataLoad() throws Exception {
		assertPasses(TesterRunner::configDataLoad, 3);
	}

	@org.junit.Test
	public void getAndParseData() throws Exception {
		String printed = assertPasses(TesterRunner::getAndParseData, 4);
		assertEquals(3, printed.split("Matches found for PremierLeague - 2", -1).length - 1);
		// Betliner alone lists no WorldCup match
		assertEquals(1, printed.split("Matches found for WorldCup - 0", -1).length - 1);
	}
}
