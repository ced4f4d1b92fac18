/*
 * Places one live bet from a MatchBet. The sign chooses which exchanger and which of the
 * MatchBet's stakes are used. The test then logs in, bets, refreshes and prints the account sum,
 * logs out, and finally asserts the bet was placed. Each instance covers one sign, so a suite adds
 * one per sign, all sharing the same MatchBet.
 */
package com.lanrivio.better.tests;

import com.lanrivio.better.models.Exchanger;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.MatchBet;
import com.lanrivio.better.models.MatchSigns;
import com.lanrivio.better.models.Site;

import junit.framework.TestCase;

import org.junit.Test;

public class BettingTest extends TestCase {

	private MatchBet match;
	
	private MatchSigns sign;

	/**
	 * In JUnit 3 the name must match a method, here betTest, for the runner to call it. The bet
	 * and sign arrive through the constructor because a TestCase has no other way to receive them.
	 */
	public BettingTest(String name, MatchBet bet, MatchSigns sign) {
		super(name);
		this.match = bet;
		this.sign = sign;
	}
	
	@Test
	public void betTest(){
		// A null MatchBet, as when no winner was selected, ends the test with an
		// IllegalArgumentException before any exchanger is touched.
		if (this.match == null){
			throw new IllegalArgumentException();
		}
		
		Match match2Bet = this.match.getMatch();
		if (this.sign == MatchSigns.FIRST) { 
			Exchanger ex = this.match.getExchangerOne();
			Site site = new Site(ex,match2Bet.getLeague());
			ex.login();
			// The assertion comes after the logout, so a failed bet still logs out.
			boolean placed = ex.bet(site,match2Bet,this.sign, this.match.getSumOnOne());
			ex.retrieveAccount();
			System.out.println(ex.getAccount().getSum());
			ex.logout();
			assertTrue(placed);
		} else if ( this. sign == MatchSigns.SECOND ){
			Exchanger ex = this.match.getExchangerTwo();
			Site site = new Site(ex,match2Bet.getLeague());
			ex.login();
			boolean placed = ex.bet(site,match2Bet,this.sign, this.match.getSumOnTwo());
			ex.retrieveAccount();
			System.out.println(ex.getAccount().getSum());
			ex.logout();
			assertTrue(placed);
		} else if ( this.sign == MatchSigns.DRAW ){
			Exchanger ex = this.match.getExchangerDraw();
			Site site = new Site(ex,match2Bet.getLeague());
			ex.login();
			boolean placed = ex.bet(site,match2Bet,this.sign, this.match.getSumOnDraw());
			ex.retrieveAccount();
			System.out.println(ex.getAccount().getSum());
			ex.logout();
			assertTrue(placed);
		} 
		else {
			// A sign other than FIRST, SECOND or DRAW is rejected the same way as a null bet.
			throw new IllegalArgumentException();
		}		
	}

}
