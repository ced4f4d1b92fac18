/*
 * Runs TesterRunner's main and its suite builders with System.out captured, then checks test
 * counts, success and the printed lines for each exchanger. The pages are served once for the
 * class before any suite reads them.
 */
package com.lanrivio.better.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrivio.better.exceptions.LoadingConfDataException;
import com.lanrivio.better.models.GlobalConfig;
import com.lanrivio.better.models.exchangers.Betfair;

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

	/** What the call printed. */
	private static String printed(Callable<?> call) throws Exception {
		// System.out is restored in finally even when the call throws; unlike MainsTest the text
		// is not trimmed, since callers search inside it.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			call.call();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	/** Builds and runs the suite, and gives what it printed. */
	private String assertPasses(Callable<Test> suite, int tests) throws Exception {
		// The suite is built and run inside printed, so output from both steps is captured, and
		// the single TestResult gives the run count and success checked here.
		TestResult result = new TestResult();
		String printed = printed(() -> {
			suite.call().run(result);
			return null;
		});
		assertEquals(tests, result.runCount());
		assertTrue(result.wasSuccessful());
		return printed;
	}

	@org.junit.Test
	public void mainReportsTheWorldCupSurebet() throws Exception {
		// as at a start, where no other program has set the currency yet
		GlobalConfig.getInstance().setGlobalParameter("Global currency", null);
		String printed = printed(() -> {
			TesterRunner.main(new String[0]);
			return null;
		});
		// Betfair, Betdaq and WBX each report one match, and a line starting with Place on 1
		// together with OK (1 test) has to appear.
		for (String exchanger : new String[] { "Betfair", "Betdaq", "WBX" })
			assertTrue(printed, printed.contains("Matches found at " + exchanger + ": 1"));
		assertTrue(printed, printed.contains("Place on 1: ") && printed.contains("OK (1 test)"));
	}

	@org.junit.Test
	public void configDataLoad() throws Exception {
		// Three configuration tests must pass; then a Betfair whose loadConfiguration throws must
		// show up as one failure, not an error, so ConfigurationTest reports the exception through
		// an assertion.
		assertPasses(TesterRunner::configDataLoad, 3);
		TestResult failed = new TestResult();
		new ConfigurationTest("loadConfigData", new Betfair() {
			@Override
			public void loadConfiguration() throws LoadingConfDataException {
				throw new LoadingConfDataException("unreadable");
			}
		}).run(failed);
		assertEquals(1, failed.failureCount());
	}

	@org.junit.Test
	public void bettingWithoutAWinnerStillBuildsItsThreeCases() throws Exception {
		// the stand-in data holds no PrimeraDivision surebet
		Test[] suite = new Test[1];
		// A lambda can assign only to an element of a captured array, so the suite built inside
		// printed is passed out through suite[0]; its output is discarded.
		printed(() -> suite[0] = TesterRunner.betting());
		assertEquals(3, suite[0].countTestCases());
	}

	@org.junit.Test
	public void getAndParseData() throws Exception {
		String printed = assertPasses(TesterRunner::getAndParseData, 4);
		// The limit -1 keeps trailing empty parts, so the number of parts minus one counts every
		// occurrence, even at the end: 3 here, one per exchanger with two PremierLeague matches.
		assertEquals(3, printed.split("Matches found for PremierLeague - 2", -1).length - 1);
		// Betliner alone lists no WorldCup match
		assertEquals(1, printed.split("Matches found for WorldCup - 0", -1).length - 1);
	}
}
