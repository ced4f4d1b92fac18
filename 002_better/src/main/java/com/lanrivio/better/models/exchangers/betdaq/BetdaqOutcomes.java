/*
 * Outcome constants FIRST, SECOND and DRAW, plus a fourth, INEXISTENT.
 */
package com.lanrivio.better.models.exchangers.betdaq;

public enum BetdaqOutcomes {
	
	FIRST,
	SECOND,
	DRAW,
	INEXISTENT

}
