/*
 * Parses the PremierLeague page once for the class through Site with WBX's loaded configuration,
 * then checks merged team names, prices, limits, entrant ids and the start date, and uses the
 * first parsed match for a login, a bet and a logout.
 */
package com.lanrivio.better.models.exchangers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivio.better.models.League;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.MatchAddon;
import com.lanrivio.better.models.MatchSigns;
import com.lanrivio.better.models.Site;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.ExchangeData;
import standin.StandInWeb;

/** WBX market 3001 of the stand-in data: Manchester Utd 2.5 (200), Draw 3.4 (200), Chelsea London 4.1 (250). */
public class WBXTest {

	private static List<Match> matches;

	@BeforeClass
	public static void parse() throws Exception {
		// The pages must be served before Site reads them; matches is shared by all tests and only
		// read, and the bet test relies on the ids in its first entry.
		StandInWeb.start();
		WBX wbx = new WBX();
		wbx.loadConfiguration();
		matches = new Site(wbx, new League("PremierLeague", "England")).getParsedData();
	}

	@Test
	public void parsesTheLeaguesMatchesWithMergedNames() {
		assertEquals(2, matches.size());
		Match m = matches.get(0);
		MatchAddon addon = m.getAddonForExchanger(WBX.NAME);
		// Team names come out merged, with Manchester Utd as Manchester United and Chelsea London
		// as Chelsea, while the limits 200, 200 and 250 print as doubles.
		assertEquals("Manchester United Chelsea 2.5 3.4 4.1 200.0 200.0 250.0", m.getTeam1() + " " + m.getTeam2() + " "
				+ m.getFirst() + " " + m.getDraw() + " " + m.getSecond() + " " + m.getLimitOne() + " "
				+ m.getLimitDraw() + " " + m.getLimitTwo());
		// Entrant ids 30011 to 30013 continue market 3001 for first, draw and second.
		assertEquals("3001 30011 30012 30013", addon.getWBXMarketId() + " " + addon.getWBXFirstEntrantId() + " "
				+ addon.getWBXDrawEntrantId() + " " + addon.getWBXSecondEntrantId());
		// The cast makes both arguments long, so the long overload of assertEquals compares the
		// numbers.
		assertEquals(ExchangeData.get().market(WBX.NAME, 3001).start, (long) m.getMatchDate());
		assertEquals("Arsenal Liverpool", matches.get(1).getTeam1() + " " + matches.get(1).getTeam2());
	}

	@Test
	public void wrongPasswordDoesNotLogIn() {
		assertFalse(new WBX().login("demo_user", "wrong"));
	}

	@Test
	public void betDebitsTheBalanceAndLogoutSucceeds() {
		WBX wbx = new WBX();
		assertTrue(wbx.login("demo_user", "demo_pass"));
		wbx.retrieveAccount();
		double before = wbx.getAccount().getSum();
		assertEquals(ExchangeData.get().account(WBX.NAME, "demo_user", "demo_pass").getBalance(), before, 1e-9);
		// The stake of 10 on the first sign at the offered 2.5 must come off the balance exactly.
		assertTrue(wbx.bet(null, matches.get(0), MatchSigns.FIRST, 10));
		wbx.retrieveAccount();
		assertEquals(before - 10, wbx.getAccount().getSum(), 1e-9);
		assertTrue(wbx.logout());
	}

	@Test
	public void betWithoutLoginFails() {
		// A new WBX that never logged in must refuse the bet rather than throw.
		assertFalse(new WBX().bet(null, matches.get(0), MatchSigns.FIRST, 10));
	}
}
