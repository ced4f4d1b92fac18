/*
 * Checks that loadConfiguration fills each exchanger from its file (a URL for the PremierLeague, a
 * positive percentage fee, a minimum bet of 2.0, Betdaq's special league name and Betfair's
 * currency) and that a file holding one malformed line makes it throw LoadingConfDataException.
 */
package com.lanrivio.better.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrivio.better.exceptions.LoadingConfDataException;
import com.lanrivio.better.models.exchangers.Betdaq;
import com.lanrivio.better.models.exchangers.Betfair;
import com.lanrivio.better.models.exchangers.Betliner;
import com.lanrivio.better.models.exchangers.WBX;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class ExchangerConfigurationTest {

	@Test
	public void loadsEachShippedFile() throws Exception {
		League premier = new League("PremierLeague", "England");
		for (Exchanger ex : new Exchanger[] { new Betfair(), new Betdaq(), new Betliner(), new WBX() }) {
			ex.loadConfiguration();
			assertNotNull(ex.getName(), ex.getUrl(premier));
			assertTrue(ex.getFees().getFeeProperty("percentage") > 0);
			assertEquals(2.0, ex.getAccount().getMinBet(), 0);
		}
		Betdaq bq = new Betdaq();
		bq.loadConfiguration();
		// The special name belongs to the key loaded from the file, so the map's keys are scanned
		// for the one equal to premier rather than reading it from premier itself.
		for (League l : bq.getUrls().keySet())
			if (l.equals(premier))
				assertEquals("Premier League", l.getSpecialName());
		Betfair bf = new Betfair();
		bf.loadConfiguration();
		assertEquals("GBP", bf.getCurrency());
	}

	@Test
	public void rejectsBrokenLines() throws Exception {
		String[] broken = { "<name></name><country>England</country><url></url>",
				"<feekey>percentage</feekey>", "<currency>EURO</currency>" };
		// The anonymous subclass changes only getName; the file is deleted in finally, so a failed
		// assertion does not leave it behind for other runs.
		File file = new File("configuration/broken_conf.txt");
		Exchanger ex = new Betfair() {
			public String getName() {
				return "Broken";
			}
		};
		try {
			for (String line : broken) {
				// Each pass opens a new FileWriter, which truncates the file, so the file holds a
				// single broken line and every line has to be rejected on its own.
				FileWriter w = new FileWriter(file);
				w.write(line + "\n");
				w.close();
				try {
					ex.loadConfiguration();
					fail("accepted " + line);
				} catch (LoadingConfDataException expected) {
				}
			}
		} finally {
			file.delete();
		}
	}
}
