/*
 * Creates one log4j Logger for the system and one per exchange, each on first request, and caches
 * each in its own static field. The first getter call for a logger configures log4j from that
 * logger's property file, or from the Properties passed to an overload. Later calls return the
 * cached instance without reconfiguring. A kill method removes the logger's appenders and clears
 * its field, so the next getter call loads the configuration again.
 */
package com.lanrivio.better.util.logging;

import com.lanrivio.better.util.CommonConstants;

import java.io.File;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class LogManager {

	private static final String log4j_conffile_end = ".properties";

	// Surebetter System Logger
	private static final String SYSTEM_LOGGER_NAME = "Surebetter";
	private static final String SUREBET_LOG4J_CONFFILE = CommonConstants.RESOURCE_PATH + File.separatorChar
			+ "surebet_log4j" + log4j_conffile_end;
	/**
	 * Null until the first getSystemLoggerInstance call, and null again after killSystemLogger.
	 */
	private static Logger systemLoggerInstance = null;

	// Betfair Logger definition
	private static final String BETFAIR_LOGGER_NAME = "Betfair";
	public static final String BETFAIR_LOG4J_CONFFILE = CommonConstants.RESOURCE_PATH + File.separatorChar
			+ "betfair_log4j" + log4j_conffile_end;
	private static Logger betfairLoggerInstance = null;

	// Betdaq Logger definition
	private static final String BETDAQ_LOGGER_NAME = "Betdaq";
	public static final String BETDAQ_LOG4J_CONFFILE = CommonConstants.RESOURCE_PATH + File.separatorChar
			+ "betdaq_log4j" + log4j_conffile_end;
	private static Logger betdaqLoggerInstance = null;

	// Betliner Logger definition
	private static final String BETLINER_LOGGER_NAME = "Betliner";
	private static final String BETLINER_LOG4J_CONFFILE = CommonConstants.RESOURCE_PATH + File.separatorChar
			+ "betliner_log4j" + log4j_conffile_end;
	private static Logger betlinerLoggerInstance = null;

	// WBX Logger definition
	private static final String WBX_LOGGER_NAME = "WBX";
	private static final String WBX_LOG4J_CONFFILE = CommonConstants.RESOURCE_PATH + File.separatorChar
			+ "wbx_log4j" + log4j_conffile_end;
	private static Logger wbxLoggerInstance = null;

	/**
	 * Configuration runs before the logger is fetched, so its appenders and level come from the
	 * file. The file is applied to log4j's shared setup, so it can also affect loggers other than
	 * this one.
	 */
	public static Logger getSystemLoggerInstance() {
		if (LogManager.systemLoggerInstance == null) {
			PropertyConfigurator.configure(SUREBET_LOG4J_CONFFILE);
			LogManager.systemLoggerInstance = Logger.getLogger(SYSTEM_LOGGER_NAME);
		}

		return systemLoggerInstance;
	}

	/**
	 * Removing the appenders stops this logger from writing anywhere, and clearing the field makes
	 * the next getter read the property file again. Does nothing if the logger was never created.
	 */
	public static void killSystemLogger() {
		if (systemLoggerInstance != null) {
			systemLoggerInstance.removeAllAppenders();
			systemLoggerInstance = null;
		}
	}

	public static Logger getBetfairLoggerInstance() {
		if (LogManager.betfairLoggerInstance == null) {
			PropertyConfigurator.configure(BETFAIR_LOG4J_CONFFILE);
			LogManager.betfairLoggerInstance = Logger.getLogger(BETFAIR_LOGGER_NAME);
		}

		return LogManager.betfairLoggerInstance;
	}

	/**
	 * Whichever Betfair getter runs first decides the configuration. Once the field is set, the
	 * Properties passed here are ignored.
	 */
	public static Logger getBetfairLoggerInstance(Properties props) {
		if (LogManager.betfairLoggerInstance == null) {
			PropertyConfigurator.configure(props);
			LogManager.betfairLoggerInstance = Logger.getLogger(BETFAIR_LOGGER_NAME);
		}

		return LogManager.betfairLoggerInstance;
	}

	public static void killBetfairLogger() {
		if (LogManager.betfairLoggerInstance != null) {
			LogManager.betfairLoggerInstance.removeAllAppenders();
			LogManager.betfairLoggerInstance = null;
		}
	}

	public static Logger getBetdaqLoggerInstance() {
		if (LogManager.betdaqLoggerInstance == null) {
			PropertyConfigurator.configure(BETDAQ_LOG4J_CONFFILE);
			LogManager.betdaqLoggerInstance = Logger.getLogger(BETDAQ_LOGGER_NAME);
		}

		return LogManager.betdaqLoggerInstance;
	}

	/**
	 * As with the Betfair overload, the props only take effect if no logger is cached yet. Call
	 * killBetdaqLogger first to apply new ones.
	 */
	public static Logger getBetdaqLoggerInstance(Properties props) {
		if (LogManager.betdaqLoggerInstance == null) {
			PropertyConfigurator.configure(props);
			LogManager.betdaqLoggerInstance = Logger.getLogger(BETDAQ_LOGGER_NAME);
		}

		return LogManager.betdaqLoggerInstance;
	}

	public static void killBetdaqLogger() {
		if (LogManager.betdaqLoggerInstance != null) {
			LogManager.betdaqLoggerInstance.removeAllAppenders();
			LogManager.betdaqLoggerInstance = null;
		}
	}

	public static Logger getBetlinerLoggerInstance() {
		if (LogManager.betlinerLoggerInstance == null) {
			PropertyConfigurator.configure(BETLINER_LOG4J_CONFFILE);
			LogManager.betlinerLoggerInstance = Logger.getLogger(BETLINER_LOGGER_NAME);
		}

		return LogManager.betlinerLoggerInstance;
	}
	
	public static void killBetlinerLogger() {
		if (LogManager.betlinerLoggerInstance != null ) {
			LogManager.betlinerLoggerInstance.removeAllAppenders();
			LogManager.betlinerLoggerInstance = null;
		}
	}

	/**
	 * Follows the same pattern, but there is no Properties overload, so this logger can be
	 * configured only from its file.
	 */
	public static Logger getWBXLoggerInstance() {
		if (LogManager.wbxLoggerInstance == null) {
			PropertyConfigurator.configure(WBX_LOG4J_CONFFILE);
			LogManager.wbxLoggerInstance = Logger.getLogger(WBX_LOGGER_NAME);
		}

		return LogManager.wbxLoggerInstance;
	}

	public static void killWBXLogger() {
		if (LogManager.wbxLoggerInstance != null) {
			LogManager.wbxLoggerInstance.removeAllAppenders();
			LogManager.wbxLoggerInstance = null;
		}
	}

}
