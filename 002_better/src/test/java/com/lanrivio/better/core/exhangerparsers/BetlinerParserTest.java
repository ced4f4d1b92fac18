/*
 * Parses Betliner's pages for a league through Site, and a hand-written page directly through the
 * exchanger's parse method. The date test sets the default zone to Tokyo, nine hours ahead of GMT,
 * so a start read in the local zone rather than GMT would not equal the expected time. The
 * configuration is loaded once, after StandInWeb starts, and shared by all tests.
 */
package com.lanrivio.better.core.exhangerparsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrivio.better.models.League;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.Site;
import com.lanrivio.better.models.exchangers.Betliner;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInWeb;

public class BetlinerParserTest {

	private static Betliner betliner;

	@BeforeClass
	public static void startPages() throws Exception {
		StandInWeb.start();
		betliner = new Betliner();
		betliner.loadConfiguration();
	}

	private static List<Match> parse(String league, String country) {
		return new Site(betliner, new League(league, country)).getParsedData();
	}

	@Test
	public void readsTheLeaguesMatchWithMergedNames() {
		List<Match> matches = parse("PremierLeague", "England");
		assertEquals(1, matches.size());
		Match m = matches.get(0);
		// One string comparison of both names, the three odds and the three limits.
		assertEquals("Manchester United Chelsea 2.45 3.35 2.75 150.0 100.0 120.0", m.getTeam1() + " " + m.getTeam2()
				+ " " + m.getFirst() + " " + m.getDraw() + " " + m.getSecond() + " " + m.getLimitOne() + " "
				+ m.getLimitDraw() + " " + m.getLimitTwo());
	}

	@Test
	public void leagueWithoutMarketsGivesNoMatches() {
		assertTrue(parse("WorldCup", "World").isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void readsStartsInGmtAndSkipsABlockWithOneTeam() {
		// Two blocks: one with both teams, and one whose title names a single team, which is
		// skipped.
		String page = "SOCCER PremierLeague England [Offers]\n*Home v Away [Offers]*\n*Match odds* Sat 12 Jun 12:30 GMT\n"
				+ "Home back 2.0 10\nDraw back 3.0 20\nAway back 4.0 30\nHome lay\nDraw lay\nAway lay\n"
				+ "*Lonely [Offers]*\n*Match odds* Sat 12 Jun 15:00 GMT\nLonely back 2.0 10\nRegistration\n";
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			List<Match> matches = (List<Match>) betliner.getParseMethod().parse(
					new BufferedReader(new StringReader(page)), new League("PremierLeague", "England"));
			assertEquals(1, matches.size());
			Calendar start = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			start.clear();
			// The page gives no year, so the expected start takes the current year.
			start.set(Calendar.getInstance().get(Calendar.YEAR), Calendar.JUNE, 12, 12, 30);
			assertEquals(start.getTimeInMillis(), (long) matches.get(0).getMatchDate());
		} finally {
			// Puts the default zone back for the other tests.
			TimeZone.setDefault(zone);
		}
	}
}
