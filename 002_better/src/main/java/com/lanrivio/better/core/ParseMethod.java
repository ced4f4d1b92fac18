package com.lanrivio.better.core;

import com.lanrivio.better.models.League;
import com.lanrivio.better.models.Match;

/**
 * The interface which defines the functional methods of the parser!
 * 
 *
 */
public interface ParseMethod {

	/**
	 * Input and result types are left to each implementation.
	 */
	public Object parse(Object input, League league);
	public Match createMatch(String id, League league);
	
}
