/*
 * Builds JUnit 3 suites that run the exchangers against live data, and runs one of them from main.
 * The betting and selectWinner builders load configuration, fetch and parse one league's matches
 * for each exchanger into a map, and hand that map to MatchOperator. betting then logs in to read
 * balances and adds one BettingTest per sign; selectWinner sets fixed balances and adds a
 * WinnerSelectionTest. configDataLoad and getAndParseData wrap the configuration and parsing
 * tests.
 */
package com.lanrivio.better.tests;

import com.lanrivio.better.core.MatchOperator;
import com.lanrivio.better.core.URLHandler;
import com.lanrivio.better.exceptions.CommonURLException;
import com.lanrivio.better.exceptions.LoadingConfDataException;
import com.lanrivio.better.models.Exchanger;
import com.lanrivio.better.models.GlobalConfig;
import com.lanrivio.better.models.League;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.MatchBet;
import com.lanrivio.better.models.MatchSigns;
import com.lanrivio.better.models.Site;
import com.lanrivio.better.models.exchangers.Betdaq;
import com.lanrivio.better.models.exchangers.Betfair;
import com.lanrivio.better.models.exchangers.Betliner;
import com.lanrivio.better.models.exchangers.WBX;
import com.lanrivio.better.util.logging.LogManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class TesterRunner {
	
	
	/**
	 * Logins, balance reads and match fetching all happen while the suite is built, not when it
	 * runs. An exception anywhere in the try block is printed and leaves the map holding only the
	 * exchangers finished so far.
	 */
	public static Test betting(){
		TestSuite suite = new TestSuite();
		Betfair bf = new Betfair();
		Betdaq bq = new Betdaq();
		Betliner bl = new Betliner();
		WBX wbx = new WBX();
		URLHandler handler = new URLHandler();
		BufferedReader reader = null;
		HashMap<Exchanger, List<Match>> matches = new HashMap<Exchanger, List<Match>>();
		League league = new League("PrimeraDivision","Spain");
		try {
			bf.loadConfiguration();
			bq.loadConfiguration();
			// Credentials must be set before login. Only Betfair and Betdaq have loadConfiguration
			// called; WBX logs in without it.
			bf.setUserName("demo_user");
			bf.setPassword("<PASSWORD>");
			bq.setUserName("demo_user");
			bq.setPassword("<PASSWORD>");
			wbx.setUserName("demo_user");
			wbx.setPassword("<PASSWORD>");
			bf.login();
			bf.retrieveAccount();
			bf.logout();
			bq.login();
			bq.retrieveAccount();
			bq.logout();
			wbx.login();
			wbx.retrieveAccount();
			wbx.logout();
			System.out.println("Sum in account Betfair: " + bf.getAccount().getSum());
			System.out.println("Sum in account Betdaq: " + bq.getAccount().getSum());			
			// Only Betfair and Betdaq are fetched, so the WBX balance is read but WBX adds no
			// matches to the map here.
			for (Exchanger ex: new Exchanger[]{bf,bq}){	
				List<Match> leagueMatches = new ArrayList<Match>();	
				try {
					// reader is null at the start of each pass. A CommonURLException is swallowed
					// and leaves it null, which skips parsing below.
					reader = (BufferedReader)handler.doGet(ex.getUrl(league), false);
				} catch (CommonURLException e){
					
				}					
				Site s = new Site(ex, league);
				// reader is not passed to Site; it only decides whether parsing is tried. A WBX
				// exchanger is parsed whatever the fetch did. Otherwise a failed fetch stores an
				// empty list, e.g. an unreachable Betdaq gets zero matches.
				if ( reader != null || ex.getName().equals("WBX") ){
					leagueMatches = s.getParsedData();					
				}		
				// The next exchanger's fetch decides afresh.
				if ( reader != null ){
					reader.close();
					reader = null;
				}
				// A null list from getParsedData makes sort throw, which drops into the outer
				// catch and skips the remaining exchangers.
				Collections.sort(leagueMatches);
				System.out.println("Matches found for league " + league.getName() + " at " + ex.getName() + ": " + leagueMatches.size());
				matches.put(ex, leagueMatches);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes a reader still open when an exception escaped between the fetch and the close
			// inside the loop.
			try {
				if ( reader != null ){
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Every logger is closed here even if setup failed partway.
			bf.closeLogger();
			bl.closeLogger();		
			bq.closeLogger();
			wbx.closeLogger();
		}
		
		// MatchOperator receives the map as it stands, partial or empty after a failure above.
		MatchOperator op = new MatchOperator(matches,league);
		MatchBet betMatch = null;
		try {
			betMatch = op.selectWinner();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// Without a winner "null" is printed, and each BettingTest then fails on the missing bet.
		System.out.println("Winner:\n" + betMatch);
		// All three tests share betMatch; each picks its own exchanger and stake from it by sign.
		suite.addTest(new BettingTest("betTest",betMatch,MatchSigns.FIRST));
		suite.addTest(new BettingTest("betTest",betMatch,MatchSigns.DRAW));
		suite.addTest(new BettingTest("betTest",betMatch,MatchSigns.SECOND));		
		
		
		return suite;

	}
	
	/**
	 * Same fetch-and-parse loop as betting, but for the WorldCup league, over all three
	 * exchangers, with configuration loaded for WBX too and no logins.
	 */
	public static Test selectWinner(){
		TestSuite suite = new TestSuite();
		Betfair bf = new Betfair();
		Betdaq bq = new Betdaq();
		WBX wbx = new WBX();
		URLHandler handler = new URLHandler();
		BufferedReader reader = null;
		HashMap<Exchanger, List<Match>> matches = new HashMap<Exchanger, List<Match>>();
		League league = new League("WorldCup","World");
		try {
			bf.loadConfiguration();
			bq.loadConfiguration();
			wbx.loadConfiguration();
					
			// Balances are set directly rather than read after login: Betfair 50, Betdaq 100, WBX
			// 50.
			bf.getAccount().setSum(50.00);
			bq.getAccount().setSum(100.00);		
			wbx.getAccount().setSum(50.00);		
						
			for (Exchanger ex: new Exchanger[]{bf,bq,wbx}){	
				List<Match> leagueMatches = new ArrayList<Match>();	
				try {
					reader = (BufferedReader)handler.doGet(ex.getUrl(league), false);
				} catch (CommonURLException e){
					
				}					
				Site s = new Site(ex, league);
				// WBX is parsed even when its fetch failed; the others only when a reader came
				// back.
				if ( reader != null || ex.getName().equals("WBX") ){
					leagueMatches = s.getParsedData();					
				}		
				// The next exchanger's fetch decides afresh.
				if ( reader != null ){
					reader.close();
					reader = null;
				}
				Collections.sort(leagueMatches);
				System.out.println("Matches found at " + ex.getName() + ": " + leagueMatches.size());
				matches.put(ex, leagueMatches);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if ( reader != null ){
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			bf.closeLogger();		
			bq.closeLogger();
			wbx.closeLogger();
		}
		
		MatchOperator op = new MatchOperator(matches,league);
		// WinnerSelectionTest ignores its third argument, so null is passed.
		suite.addTest(new WinnerSelectionTest("selectWinner", op, null));
		return suite;
	}
	
	/**
	 * Each ConfigurationTest gets a fresh exchanger, since the test itself calls
	 * loadConfiguration.
	 */
	public static Test configDataLoad(){
		TestSuite suite = new TestSuite();
		suite.addTest(new ConfigurationTest("loadConfigData", new Betfair()));
		suite.addTest(new ConfigurationTest("loadConfigData", new Betdaq()));
		suite.addTest(new ConfigurationTest("loadConfigData", new Betliner()));
		return suite;
	}
	
	/**
	 * All four configurations load before any test is added, so if any load throws, no test is
	 * added and an empty suite is returned.
	 */
	public static Test getAndParseData(){
		Betfair bf = new Betfair();
		Betdaq bq = new Betdaq();
		Betliner bl = new Betliner();
		WBX wbx = new WBX();
		TestSuite suite = new TestSuite();
		try {
			bf.loadConfiguration();
			bq.loadConfiguration();
			bl.loadConfiguration();
			wbx.loadConfiguration();
			suite.addTest(new ParsingDataTest("parseData", bf));
			suite.addTest(new ParsingDataTest("parseData", bq));
			suite.addTest(new ParsingDataTest("parseData", bl));
			suite.addTest(new ParsingDataTest("parseData", wbx));
		} catch (LoadingConfDataException e) {
			e.printStackTrace();
		}
			
		return suite;		
	}
	
	public static void main(String[] args)  {
		
		GlobalConfig conf = GlobalConfig.getInstance();
		// Values are strings: 0 days for betting, a minimum winning percentage of -1, a max
		// stack of 10 and EUR as the global currency.
		conf.setGlobalParameter("Global currency", "EUR");
		conf.setGlobalParameter("Days for betting", "0");
		conf.setGlobalParameter("Min Winning Percentage", "-1");
		conf.setGlobalParameter("Max Stack value", "10");
		
		// Runner output goes to an in-memory buffer and is printed in one block after the run,
		// framed by the header and footer lines written straight into the same buffer.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		TestRunner runner = new TestRunner(ps);
		
		try {
			baos.write("----Select winner tests-----\n".getBytes());
			// Only the selectWinner suite runs; betting, configDataLoad and getAndParseData run
			// nothing unless called.
			runner.doRun(selectWinner());
			
			baos.write("----------------------------\n".getBytes());
			System.out.println(baos.toString());
		} catch (IOException ex){
			ex.printStackTrace();
		} finally {
			LogManager.killSystemLogger();	
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			LogManager.killSystemLogger();	
					
		}
	}

}
