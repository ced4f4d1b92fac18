/*
 * Checks that Tester.main prints "B" by sending System.out into a buffer, put back in finally even
 * if main throws.
 */
package test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TesterTest {

	@Test
	public void printsB() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			Tester.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("B", buffer.toString().trim());
	}
}
