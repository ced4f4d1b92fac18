/*
 * Drives the Betfair exchanger with the demo account in ExchangeData: login with stored
 * credentials, balance reads, bets that debit the stake only at or below the price and within the
 * funds, and checkAmountForMatch against one runner's matched amount. It also provides the Match
 * builder that BetdaqTest uses.
 */
package com.lanrivio.better.models.exchangers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.MatchAddon;
import com.lanrivio.better.models.MatchSigns;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.ExchangeData;

/**
 * Betfair markets of the stand-in data: 101, Man Utd, draw, Chelsea 2.70 (matched 4000), and 102, Arsenal
 * 1.90, which no other test bets on.
 */
public class BetfairTest {

	private Betfair bf;

	@Before
	public void login() {
		// Credentials go through the setters and the login without arguments, which is the same
		// path checkAmountForMatch takes when it logs in by itself.
		bf = new Betfair();
		bf.setUserName("demo_user");
		bf.setPassword("demo_pass");
		assertTrue(bf.login());
	}

	@After
	public void logout() {
		bf.logout();
	}

	/**
	 * Selection ids are first, first + 1 and first + 2 for first, draw and second, so 1011 gives
	 * 1012 and 1013; the addon is attached under the exchanger's name so that exchanger finds its
	 * own ids. Draw and second prices are fixed at 3.3 and 2.7.
	 */
	static Match match(String exchanger, long market, long first, double firstPrice) {
		Match m = new Match("Home", "Away", firstPrice, 3.3, 2.7, null);
		MatchAddon addon = new MatchAddon();
		addon.setMarketId(market);
		addon.setFirstSelectionId(first);
		addon.setDrawSelectionId(first + 1);
		addon.setSecondSelectionId(first + 2);
		m.attachAddon(exchanger, addon);
		return m;
	}

	private double balance() {
		bf.retrieveAccount();
		return bf.getAccount().getSum();
	}

	@Test
	public void loginFailsForUnknownCredentials() {
		assertFalse(new Betfair().login("demo_user", "wrong"));
	}

	@Test
	public void retrieveAccountReadsTheBalance() {
		assertEquals(ExchangeData.get().account("Betfair", "demo_user", "demo_pass").getBalance(), balance(), 1e-9);
	}

	@Test
	public void betAtTheOfferedPriceDebitsTheStake() {
		double before = balance();
		// The bets use market 102, so market 101's matched 4000, on which the amount check
		// depends, is left as it is.
		assertTrue(bf.bet(null, match(Betfair.NAME, 102, 1021, 1.9), MatchSigns.FIRST, 20));
		assertEquals(before - 20, balance(), 1e-9);
	}

	@Test
	public void betAboveThePriceOrTheBalanceFails() {
		double before = balance();
		assertFalse(bf.bet(null, match(Betfair.NAME, 102, 1021, 2.0), MatchSigns.FIRST, 20));
		// A stake of before + 1 is one unit over the balance just read, so it is refused even
		// though the price 1.9 matches.
		assertFalse(bf.bet(null, match(Betfair.NAME, 102, 1021, 1.9), MatchSigns.FIRST, before + 1));
		assertEquals(before, balance(), 1e-9);
	}

	@Test
	public void checkAmountComparesTheRunnersMatchedAmount() {
		Map<String, Object> p = new HashMap<String, Object>();
		// With first id 1011, SECOND is selection 1013, the 2.70 runner matched at 4000; 4000
		// passes and 4001 fails, so the runner's amount is an inclusive limit.
		p.put("MATCH", match(Betfair.NAME, 101, 1011, 2.6));
		p.put("SIGN", MatchSigns.SECOND);
		p.put("BET", 4000d);
		assertTrue(bf.checkAmountForMatch(p));
		p.put("BET", 4001d);
		assertFalse(bf.checkAmountForMatch(p));
	}

	@Test
	public void aFailedLoginInTheAmountCheckIsNotLoggedOut() {
		Betfair other = new Betfair();
		other.setUserName("demo_user");
		other.setPassword("wrong");
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("MATCH", match(Betfair.NAME, 101, 1011, 2.6));
		p.put("SIGN", MatchSigns.SECOND);
		p.put("BET", 1d);
		// checkAmountForMatch logs in with the stored wrong password and returns false; the
		// following good login and logout must both still succeed.
		assertFalse(other.checkAmountForMatch(p));
		other.setPassword("demo_pass");
		assertTrue(other.login());
		assertTrue(other.logout());
		// the paired logout ended the session, so no balance is read
		other.retrieveAccount();
		assertEquals(0, other.getAccount().getSum(), 0);
	}
}
