/*
 * Drives the Betdaq exchanger against market 2001 and the demo account in ExchangeData, logging in
 * before and out after each test. It covers balance reads, bets that debit the stake only at or
 * below the offered price and within the funds, and checkAmountForMatch against the market's total
 * matched amount.
 */
package com.lanrivio.better.models.exchangers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.MatchSigns;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.ExchangeData;

/** Betdaq market 2001 of the stand-in data: Manchester United 2.40. */
public class BetdaqTest {

	private Betdaq bd;

	@Before
	public void login() {
		bd = new Betdaq();
		assertTrue(bd.login("demo_user", "demo_pass"));
	}

	@After
	public void logout() {
		bd.logout();
	}

	/**
	 * Selection ids come from BetfairTest.match: 20011, 20012 and 20013 stand for first, draw and
	 * second.
	 */
	private static Match match(double price) {
		return BetfairTest.match(Betdaq.NAME, 2001, 20011, price);
	}

	/**
	 * getSum gives the figure from the last retrieveAccount, so the account is refreshed before
	 * every read.
	 */
	private double balance() {
		bd.retrieveAccount();
		return bd.getAccount().getSum();
	}

	@Test
	public void unknownCredentialsReadNoSumAndPlaceNoBet() {
		Betdaq other = new Betdaq();
		// The login result is not asserted; what matters is that afterwards the sum stays 0 and
		// both bet and checkAmountForMatch return false.
		other.login("demo_user", "wrong");
		other.retrieveAccount();
		assertEquals(0, other.getAccount().getSum(), 0);
		assertFalse(other.bet(null, match(2.4), MatchSigns.FIRST, 20));
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("MATCH", match(2.4));
		p.put("SIGN", MatchSigns.DRAW);
		p.put("BET", 1d);
		assertFalse(other.checkAmountForMatch(p));
	}

	@Test
	public void retrieveAccountReadsTheBalance() {
		assertEquals(ExchangeData.get().account("Betdaq", "demo_user", "demo_pass").getBalance(), balance(), 1e-9);
	}

	@Test
	public void betAtTheOfferedPriceDebitsTheStake() {
		double before = balance();
		// A price of 2.4 equals the offer, so the bet is accepted and exactly the stake of 20
		// leaves the balance.
		assertTrue(bd.bet(null, match(2.4), MatchSigns.FIRST, 20));
		assertEquals(before - 20, balance(), 1e-9);
	}

	@Test
	public void betAboveThePriceOrTheBalanceFails() {
		double before = balance();
		// A price of 2.5 is above the offered 2.4 and a stake of 100000 is above the funds; both
		// are refused and the balance is unchanged.
		assertFalse(bd.bet(null, match(2.5), MatchSigns.FIRST, 20));
		assertFalse(bd.bet(null, match(2.4), MatchSigns.FIRST, 100000));
		assertEquals(before, balance(), 1e-9);
	}

	@Test
	public void checkAmountComparesTheMarketsMatchedAmount() {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("MATCH", match(2.4));
		p.put("SIGN", MatchSigns.DRAW);
		// The draw sign is given, yet the limit is the whole market's matched amount: a bet equal
		// to it passes and one unit more fails, so the bound is inclusive.
		double matched = ExchangeData.get().market(Betdaq.NAME, 2001).totalMatched();
		p.put("BET", matched);
		assertTrue(bd.checkAmountForMatch(p));
		p.put("BET", matched + 1);
		assertFalse(bd.checkAmountForMatch(p));
	}
}
