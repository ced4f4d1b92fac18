/*
 * Three outcome constants, FIRST, SECOND and DRAW, with no fourth value.
 */
package com.lanrivio.better.models.exchangers.betfair;

public enum BetfairOutcomes {
	
	FIRST,SECOND,DRAW
	

}
