/*
 * Checks the Betfair and Betdaq parsers through Site against ExchangeData's markets for the same
 * league, then a league without markets, then hand-written fragments passed straight to
 * BetFairParser and BetdaqParser. checkPremierLeague compares each of the two parsed matches field
 * by field with the market at the same index, including the market and selection ids kept in the
 * exchanger's addon. Both exchangers' configurations are loaded once, after StandInWeb starts.
 */
package com.lanrivio.better.core.exhangerparsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrivio.better.models.Exchanger;
import com.lanrivio.better.models.League;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.MatchAddon;
import com.lanrivio.better.models.Site;
import com.lanrivio.better.models.exchangers.Betdaq;
import com.lanrivio.better.models.exchangers.Betfair;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.URL;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.ExchangeData;
import standin.StandInWeb;

public class ParsersTest {

	private static Betfair betfair;
	private static Betdaq betdaq;

	@BeforeClass
	public static void startPages() throws Exception {
		StandInWeb.start();
		betfair = new Betfair();
		betfair.loadConfiguration();
		betdaq = new Betdaq();
		betdaq.loadConfiguration();
	}

	@Test
	public void betfairReadsTheLeaguesMatches() {
		// A step of 1 means Betfair's start time must equal the market's to the millisecond.
		checkPremierLeague(betfair, 1);
	}

	@Test
	public void betdaqReadsTheLeaguesMatchesToTheMinute() {
		// Betdaq's times are kept to the minute, so the market start is cut down to a multiple of
		// 60000.
		checkPremierLeague(betdaq, 60000);
	}

	@Test
	public void leagueWithoutMarketsGivesNoMatches() throws Exception {
		League none = new League("Championship", "England");
		none.setSpecialName("Championship");
		none.setSpecialCountry("English Soccer");
		// Both URL maps get a Championship page; getParsedData on a new League of the same name
		// and country must find it.
		betfair.getUrls().put(none, new URL("http://www.betfair.com/exchange/football/Championship_England"));
		betdaq.getUrls().put(none, new URL("http://www.betdaq.com/football/Championship_England"));
		assertTrue(new Site(betfair, new League("Championship", "England")).getParsedData().isEmpty());
		assertTrue(new Site(betdaq, new League("Championship", "England")).getParsedData().isEmpty());
	}

	/** The matches equal the data's markets; dates are kept to the given step in millis. */
	private static void checkPremierLeague(Exchanger exchanger, long step) {
		List<Match> matches = new Site(exchanger, new League("PremierLeague", "England")).getParsedData();
		List<ExchangeData.Market> markets = ExchangeData.get().markets(exchanger.getName(), "PremierLeague", "England");
		// Team names in the order the markets come.
		String[][] teams = {{"Manchester United", "Chelsea"}, {"Arsenal", "Liverpool"}};
		assertEquals(2, matches.size());
		for (int i = 0; i < 2; i++) {
			Match match = matches.get(i);
			ExchangeData.Market market = markets.get(i);
			ExchangeData.Selection one = market.selections.get(0);
			ExchangeData.Selection draw = market.selections.get(1);
			ExchangeData.Selection two = market.selections.get(2);
			assertEquals(teams[i][0], match.getTeam1());
			assertEquals(teams[i][1], match.getTeam2());
			assertEquals(one.price + " " + draw.price + " " + two.price + " " + one.offered + " " + draw.offered
					+ " " + two.offered, match.getFirst() + " " + match.getDraw() + " " + match.getSecond() + " "
					+ match.getLimitOne() + " " + match.getLimitDraw() + " " + match.getLimitTwo());
			MatchAddon addon = match.getAddonForExchanger(exchanger.getName());
			assertEquals(market.id + " " + one.id + " " + draw.id + " " + two.id, addon.getMarketId() + " "
					+ addon.getFirstSelectionId() + " " + addon.getDrawSelectionId() + " " + addon.getSecondSelectionId());
			// For example a start of 90061000 with a step of 60000 gives 90060000.
			assertEquals(market.start - market.start % step, (long) match.getMatchDate());
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void betfairSkipsAHeaderLineAndKeepsTheRunnersOfAMarketWithoutDraw() {
		// The start of a runner price; each use is closed by a runner id and "}".
		String offer = "{\"bestBacks\":[{\"price\":2.5,\"size\":10}],\"bestLays\":[{\"price\":0,\"size\":0}],\"marketId\":7,\"runnerId\":";
		// The first line, "Football", is not JSON and must be skipped; the market has two runners
		// and no draw.
		String page = "Football\n{\"markets\":[{\"id\":7,\"name\":\"Match Odds\",\"eventName\":\"Home - Away\"}],\"runners\":["
				+ "{\"marketId\":7,\"runnerId\":\"1\",\"name\":\"Home\",\"selectionId\":\"71\"},"
				+ "{\"marketId\":7,\"runnerId\":\"2\",\"name\":\"Away\",\"selectionId\":\"72\"}],\"primarySelectionIds\":[],"
				+ "\"runnerprices\":[" + offer + "1}," + offer + "2}],\"layoutTemplateList\":[]}";
		List<Match> matches = (List<Match>) new BetFairParser().parse(new BufferedReader(new StringReader(page)),
				new League("PremierLeague", "England"));
		assertEquals(1, matches.size());
		MatchAddon addon = matches.get(0).getAddonForExchanger("Betfair");
		// With no draw runner the draw selection id is -1.
		assertEquals("Home Away 71 -1 72", matches.get(0).getTeam1() + " " + matches.get(0).getTeam2() + " "
				+ addon.getFirstSelectionId() + " " + addon.getDrawSelectionId() + " " + addon.getSecondSelectionId());
	}

	@Test
	public void betdaqDecodesNamesAndBuildsNoMatchWithAnUnnamedOutcome() {
		BetdaqParser parser = new BetdaqParser();
		League league = new League("PremierLeague", "England");
		// The %s supplies the third selection's name; &quot; in a name must be decoded.
		String market = "sT:'12-19-2026 10:00',sel:[{fSO:[{dP:2.5,rA:10}],isBBS:0,mId:9,sId:91,sN:'Jack &quot;Q&quot;'},"
				+ "{fSO:[{dP:3.5,rA:10}],isBBS:0,mId:9,sId:92,sN:'Draw'},{fSO:[{dP:4.5,rA:10}],isBBS:0,mId:9,sId:93%s}],sc:{wSN:0}";
		assertEquals("Jack \"Q\"", parser.createMatch(String.format(market, ",sN:'Away'"), league).getTeam1());
		// When the third selection has no name, createMatch gives null.
		assertNull(parser.createMatch(String.format(market, ""), league));
	}
}
