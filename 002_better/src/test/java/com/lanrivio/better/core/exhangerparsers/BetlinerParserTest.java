package com.lanrivio.better.core.exhangerparsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrivio.better.models.League;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.Site;
import com.lanrivio.better.models.exchangers.Betliner;

import java.util.List;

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
		assertEquals("Manchester United Chelsea 2.45 3.35 2.75 150.0 100.0 120.0", m.getTeam1() + " " + m.getTeam2()
				+ " " + m.getFirst() + " " + m.getDraw() + " " + m.getSecond() + " " + m.getLimitOne() + " "
				+ m.getLimitDraw() + " " + m.getLimitTwo());
	}

	@Test
	public void leagueWithoutMarketsGivesNoMatches() {
		assertTrue(parse("WorldCup", "World").isEmpty());
	}
}
