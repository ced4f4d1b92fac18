/*
 * Holds constants shared across the program: relative configuration and data paths, type codes for
 * testing configuration values for emptiness, configuration parameter names, outcome codes, cookie
 * names and accented characters. The only objects here are the log layout and the empty match
 * list. Both are built once when the class loads and are shared by every user.
 */
package com.lanrivio.better.util;

import com.lanrivio.better.models.Match;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.PatternLayout;

public class CommonConstants {
	
	// Relative path constants
	public static final String RESOURCE_PATH = "configuration";
		/**
		 * Both paths are relative. Files built from them, such as the log4j property files that
		 * LogManager loads, are looked up from the process working directory.
		 */
		public static final String DATA_PATH = "data";
	
	// Types for configurationParameters
	public static final int TYPE_STRING = 1;
	/**
	 * These codes choose which emptiness test UtilFunctions.isEmptyValue applies. Any code outside
	 * 1 to 4 makes that method report the value as not empty.
	 */
	public static final int TYPE_DOUBLE = 2;
	public static final int TYPE_LONG = 3;
	public static final int TYPE_LIST = 4;
	
	// Configuration parameter names
	public static final String MIN_WIN_PER = "Min Winning Percentage";
	public static final String MAX_TIME = "Days for betting";
	public static final String GLOBAL_CURRENCY = "Global currency";
	
	public static final String LOG4J_PROPERTIES = RESOURCE_PATH + File.separatorChar + "log4j.properties";
	
	public static final int TYPE_1_WIN = 1;
	public static final int TYPE_2_WIN = 2;
	public static final int TYPE_X_WIN = 3;

	
	// Barrier seconds constant
	public static final int BARRIER_SECONDS2WAIT = 60;
	
	// Surebetter loggers
	private static final String SUREBET_LOGGER_PATTERN = "%d{ISO8601} [%t] %-5p %c %x - %m%n";
	/**
	 * A single layout instance, created at class load, that every logger using it shares.
	 */
	public static final PatternLayout SUREBET_LOGGER_PATTERN_LAYOUT =  new PatternLayout(SUREBET_LOGGER_PATTERN);
	
	public static final String MAX_STACK_VALUE = "Max Stack value";
	
	// Exchange configurations
	public static final String GLOBAL_CONFIG = "Global";
	public static final String PASSWORD = "Password";
	public static final String USERNAME = "Username";
	
	// Common collections
	public static final List<Match> EMPTY_MATCH_LIST = Collections.unmodifiableList(new ArrayList<Match>());
	public static final String EMPTY_STRING = "";	
	
	// Charcombinations filename
	public static final String CHAR_COMBINATIONS_FILENAME = "CharCombinations.conf";
	
	// Cookies
	public static final String WBXSID_COOKIE_NAME = "WBXSID";
	public static final String WBX_DOMAIN_NAME = "wbx.com";
	public static final String BETLINER_DOMAIN_NAME = "betliner.com";
	public static final String BETLINER_COOKIE_NAME = "SID";
	
	
	// Stream error message
	public static final String STREAM_ERROR_MESSAGE = "Problems closing streams! Please close the program!";
	
	public static final int QUARTER_SEC = 250;
	public static final String GOOGLE_FINANCE = "http://www.google.com/finance";
	
	public static final String MATCH = "MATCH";
	public static final String BET_AMOUNT = "BET";
	public static final String SIGN = "SIGN";
	
	// Some frequently used reg-ex characters
	public static final String LOWERCASE_A_ACCENTED = "á";
	public static final String LOWERCASE_O_ACCENTED = "ó";
	public static final String LOWERCASE_A_TILDE = "ã";
	public static final String LOWERCASE_E_ACCENTED = "é";

}
