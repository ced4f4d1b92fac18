/*
 * Checks the sums MatchBet computes and the winner MatchOperator picks, with a WBX and a Betdaq
 * exchanger holding 100 each and the global settings reset before each test. match builds a Match
 * with the home odds and one other odds for both draw and away, one limit on all three signs,
 * starting a given time from now. bet places the home sign on WBX and the draw and away signs on
 * Betdaq, then initializes the bet.
 */
package com.lanrivio.better.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanrivio.better.models.Exchanger;
import com.lanrivio.better.models.GlobalConfig;
import com.lanrivio.better.models.League;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.MatchBet;
import com.lanrivio.better.models.exchangers.Betdaq;
import com.lanrivio.better.models.exchangers.WBX;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The rules a cycle's winner rests on: merging, stack and sums, the days window, the minimum. */
public class MatchRulesTest {

	private static final long HOUR = 3600000L;
	private WBX wbx = new WBX(); // fee 2, EUR
	private Betdaq bq = new Betdaq(); // fee 5, EUR
	/**
	 * The same instance the code under test reads; setUp resets all four settings it needs before
	 * each test.
	 */
	private GlobalConfig config = GlobalConfig.getInstance();

	@Before
	public void setUp() throws Exception {
		wbx.loadConfiguration();
		bq.loadConfiguration();
		wbx.getAccount().setSum(100);
		bq.getAccount().setSum(100);
		config.setGlobalParameter("Global currency", "EUR");
		config.setGlobalParameter("Min Winning Percentage", "0");
		config.setGlobalParameter("Days for betting", "");
		config.setGlobalParameter("Max Stack value", "");
	}

	/**
	 * other is used for both the draw and the second sign.
	 */
	private static Match match(double first, double other, double limit, long start) {
		Match m = new Match("Home", "Away", first, other, other, new League("PremierLeague", "England"));
		m.setMatchDate(System.currentTimeMillis() + start);
		m.setLimitOne(limit);
		m.setLimitDraw(limit);
		m.setLimitTwo(limit);
		return m;
	}

	private MatchBet bet(Match match) {
		MatchBet bet = new MatchBet(wbx, bq, bq, match);
		bet.init();
		return bet;
	}

	/**
	 * WBX offers 2.55/3.0/3.0 and Betdaq 2.0/4.2/4.2, so the best odds are WBX for home and Betdaq
	 * for draw and away.
	 */
	private MatchBet select() throws Exception {
		HashMap<Exchanger, List<Match>> map = new HashMap<Exchanger, List<Match>>();
		map.put(wbx, Arrays.asList(match(2.55, 3.0, 1000, 2 * HOUR)));
		map.put(bq, Arrays.asList(match(2.0, 4.2, 1000, 2 * HOUR)));
		return new MatchOperator(map, null).selectWinner();
	}

	@Test
	public void mergesSignsAcrossExchangersAndKeepsOnlyAWinnerAboveTheMinimum() throws Exception {
		MatchBet winner = select();
		assertSame(wbx, winner.getExchangerOne());
		assertSame(bq, winner.getExchangerDraw());
		assertSame(bq, winner.getExchangerTwo());
		// 44.44/27.78/27.78 percent: Betdaq's 100 holds draw and second, so the stack is
		// 100 * 100 / 55.56 = 179.98 before the sums are floored
		assertEquals(79.98, winner.getSumOnOne(), 0.001);
		assertEquals(49.99, winner.getSumOnDraw(), 0.001);
		assertEquals(49.99, winner.getSumOnTwo(), 0.001);
		// The stack is the sum of the floored sums: 79.98 + 49.99 + 49.99 = 179.96.
		assertEquals(179.96, winner.getStack(), 0.001);
		// the smallest payout, 79.98 * 2.55 = 203.95, less the stack; the floor of the double
		// 2398.999... cents gives 23.98
		assertEquals(23.98, winner.getPrize(), 0.001);

		// A prize of 23.98 on a stack of 179.96 is about 13.3 percent, under 50, so no winner is
		// left.
		config.setGlobalParameter("Min Winning Percentage", "50");
		assertNull(select());
	}

	@Test
	public void aLimitShrinksTheStackAndTooSmallAccountsMakeTheBetInvalid() {
		// A limit of 20 caps the WBX home sum at 20; the stack becomes 20 + 12.5 + 12.5 = 45.
		MatchBet limited = bet(match(2.55, 4.2, 20, 2 * HOUR));
		assertEquals(20.0, limited.getSumOnOne(), 0.001);
		assertEquals(12.5, limited.getSumOnDraw(), 0.001);
		assertEquals(45.0, limited.getStack(), 0.001);
		assertTrue(limited.isValid());

		// a stack of 1.79 cannot carry the minimum bet of 2 on each sign
		wbx.getAccount().setSum(1);
		bq.getAccount().setSum(1);
		assertFalse(bet(match(2.55, 4.2, 1000, 2 * HOUR)).isValid());
	}

	@Test
	public void daysForBettingKeepsOnlyMatchesStartingWithinTheWindow() {
		// With "0" days a start 12 hours away is still valid and one 48 hours away is not.
		config.setGlobalParameter("Days for betting", "0");
		assertTrue(bet(match(2.55, 4.2, 1000, 12 * HOUR)).isValid());
		assertFalse(bet(match(2.55, 4.2, 1000, 48 * HOUR)).isValid());
	}
}
