package com.lanrivio.better.models;

import com.lanrivio.better.util.CommonConstants;
import com.lanrivio.better.util.UtilFunctions;
import com.lanrivio.better.util.logging.LogManager;

import org.apache.log4j.Logger;

public class Account
{
	private double sum;
	private double minBet;
	
	private Logger logger;
	
	/**
	 * The logger is chosen by exchanger name. For an empty or unknown name it stays unset.
	 */
	public void initLogger(String exchangerName){
		if (UtilFunctions.isEmptyValue(exchangerName, CommonConstants.TYPE_STRING))
			return;
		if ("Betfair".equals(exchangerName))
			logger = LogManager.getBetfairLoggerInstance();
		else if ("Betdaq".equals(exchangerName))
			logger = LogManager.getBetdaqLoggerInstance();
		else if ("Betliner".equals(exchangerName))
			logger = LogManager.getBetlinerLoggerInstance();
		else if ("WBX".equals(exchangerName))
			logger = LogManager.getWBXLoggerInstance();
	}
	
	public double getSum() {
		return sum;
	}
	
	/**
	 * Call initLogger with a known name first: this setter and setMinBet log before assigning, so
	 * an unset logger throws.
	 */
	public void setSum(double sum) {
		logger.info("Set sum for " + this + " to " + sum);
		this.sum = sum;
	}

	public double getMinBet() {
		return minBet;
	}

	public void setMinBet(double minBet) {
		logger.info("Set min bet for " + this + " to " + minBet);
		this.minBet = minBet;
	}
}
