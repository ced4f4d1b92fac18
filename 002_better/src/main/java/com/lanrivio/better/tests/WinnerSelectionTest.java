/*
 * Runs MatchOperator.selectWinner and checks the result. A null result passes. Otherwise the bet
 * must be valid, and its three stakes are printed beside the match's first, draw and second
 * outcomes.
 */
package com.lanrivio.better.tests;

import com.lanrivio.better.core.MatchOperator;
import com.lanrivio.better.models.MatchBet;

import junit.framework.TestCase;

import org.junit.Test;

public class WinnerSelectionTest extends TestCase {

	private MatchOperator operator;

	/**
	 * bet is accepted but not stored; only the operator is kept.
	 */
	public WinnerSelectionTest(String name, MatchOperator op, MatchBet bet) {
		super(name);
		this.operator = op;
	}
	
	@Test
	public void selectWinner(){		
		try {
			MatchBet bet = this.operator.selectWinner();
			// no winner may be found; only report details when one exists
			if (bet != null) {
				StringBuilder sb = new StringBuilder();
				sb.append(bet.toString()).append("\n");
				sb.append("Place on 1: ").append(bet.getSumOnOne()).append(" on ").append(bet.getMatch().getFirst());
				sb.append("\nPlace on X: ").append(bet.getSumOnDraw()).append(" on ").append(bet.getMatch().getDraw());
				sb.append("\nPlace on 2: ").append(bet.getSumOnTwo()).append(" on ").append(bet.getMatch().getSecond());
				System.out.println(sb.toString());
			}
			// The stake report is printed before this assertion, so an invalid bet still shows its
			// numbers before the test fails.
			assertTrue(bet == null || bet.isValid());		
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}	
	}
}
