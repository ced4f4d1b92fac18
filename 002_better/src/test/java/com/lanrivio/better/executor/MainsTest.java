/*
 * Runs two main methods with System.out captured and checks what they print: one prints a
 * millisecond time whose day of the month in the default calendar must be 9, and the other must
 * end with a successful login line.
 */
package com.lanrivio.better.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrivio.better.ws.BetFairTester;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MainsTest {

	/**
	 * Output is restored in finally, so a main that throws does not leave later tests printing
	 * into the buffer; trimming drops the trailing newline that would break parseLong and
	 * endsWith.
	 */
	private String run(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString().trim();
	}

	@Test
	public void surebetExecutorPrintsTheNinthOfThisMonth() {
		long time = Long.parseLong(run(() -> SurebetExecutor.main(new String[0])));
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTimeInMillis(time);
		assertEquals(9, cal.get(java.util.Calendar.DAY_OF_MONTH));
	}

	@Test
	public void betFairTesterLogsIn() {
		assertTrue(run(() -> BetFairTester.main(new String[0])).endsWith("Login success = true"));
	}
}
