/*
 * For one exchanger, walks every league from LeaguesHolder, builds a Site for it, parses its
 * matches and asserts each one is valid, printing each match and the count per league.
 */
package com.lanrivio.better.tests;

import com.lanrivio.better.models.Exchanger;
import com.lanrivio.better.models.League;
import com.lanrivio.better.models.LeaguesHolder;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.Site;

import java.util.List;

import junit.framework.TestCase;

import org.junit.Test;

public class ParsingDataTest extends TestCase {
	
	private Exchanger ex;

	public ParsingDataTest(String name,Exchanger ex) {
		super(name);
		this.ex = ex;
	}
	
	@Test
	public void parseData(){
		Site s = null;
		System.out.println("Testing parser: " + ex.getName());	
		for (League l: LeaguesHolder.getLeagues()){
			System.out.println("League " + l);
			// Only Exceptions are caught and printed, so a network or parsing failure in one
			// league doesn't stop the rest. A failed assertTrue throws an Error, which passes
			// through and ends the whole test.
			try{
				System.out.println(ex.getName() + " url for league " + l +": " + ex.getUrl(l));
				s = new Site(ex, l);
				List<Match> leagueMatches = s.getParsedData();
				// A null list skips the checks and the count; an empty list passes and prints 0.
				if (leagueMatches != null){
					for (Match m: leagueMatches){
						assertTrue(m.isValidMatch());
						System.out.println("Checked match: " + m.toString());
					}		
					System.out.println("Matches found for " + l.getName() + " - " + leagueMatches.size());
				}			
			} catch ( Exception e){
				System.err.println("Problem Occured For League " + l.getName() + " " + ex.getClass().getName());
				e.printStackTrace();
			} 		
		}		
	}
	
	@Override
	protected void tearDown() throws Exception {
		this.ex.closeLogger();
		super.tearDown();
	}
	
	

}
