package com.lanrivio.better.executor;

import com.lanrivio.better.models.Exchanger;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.util.logging.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class SurebetExecutor {
	
	
	private static Logger logger;
	
	
	
	/**
	 * Main method.
	 * @param args
	 */
	public static void main(String[] args) {
		// ex and reader are never assigned here, so the finally block only kills the system
		// logger.
		Exchanger ex = null;
		BufferedReader reader = null;
		try {
		
			Date date = new Date();
			// Prints the epoch millis of the current moment with its day of month set to 9.
			date.setDate(9);
			
			System.out.println(date.getTime());
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (ex != null) {
					ex.closeLogger();
				}
				//closes all the created loggers
				LogManager.killSystemLogger();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}

	
	
	

	/**
	 * A temporary method which is used to print all matches from given exchanger
	 * on the console. This method also create a logger and write all matches to 
	 * the log file
	 * 
	 * @param leagueName Name of the league
	 * @param matches
	 */
	private static void printMatchList(String leagueName, List<Match> matches) {
		
		//getting the SystemLogger instance
		logger = LogManager.getSystemLoggerInstance();
		
		// A null list is logged at debug with an NPE attached for the trace. Nothing is thrown.
		if (matches == null) {
			System.out.println("NULLLLLLLLLLLLL");
			//write the nullPointer in the log file without printing stack trace and crash the program
			logger.debug("Matches for " + leagueName + " are null", new NullPointerException("Matches for " + leagueName + " are null"));
			return;
		}
		System.out.println(leagueName + "\n");
		logger.debug("\n============================" + leagueName + "=========================\n");
		for (Match match : matches) {
			System.out.println("Match " + match.getTeam1() + " vs " + match.getTeam2()
								+ " with odds: " + match.getFirst() + " for 1, "+ match.getSecond() + " for 2 "
										+ "and " + match.getDraw() + " for X.\n\n");
			
			logger.debug("Match " + match.getTeam1() + " vs " + match.getTeam2()
			+ " with odds: " + match.getFirst() + " for 1, "+ match.getSecond() + " for 2 "
					+ "and " + match.getDraw() + " for X.\n\n");

		}
		// The system logger is killed at the end of each call; the next call fetches it again.
		LogManager.killSystemLogger();
	}
}
