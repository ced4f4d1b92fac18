/*
 * Outcome constants FIRST, SECOND and DRAW, plus TRANSITION and ERROR.
 */
package com.lanrivio.better.models.exchangers.wbx;

public enum EntrantOddOutcome {
	
	FIRST,
	
	SECOND,
	
	DRAW,
	
	TRANSITION,
	
	ERROR

}
