/*
 * Base class for one betting exchanger. It holds the exchanger's league-to-URL map, an Account, a
 * Fee policy, credentials, an optional stack limit and a currency. Subclasses supply the name,
 * login, betting and logger. loadConfiguration reads configuration/<lowercased name>_conf.txt line
 * by line and fills the league URLs, fee keys, the account's minimum bet and the currency. The
 * logger field must be set before loadConfiguration is called. A minbet line also needs initLogger
 * called on the Account first, because Account.setMinBet logs.
 */
package com.lanrivio.better.models;

import com.lanrivio.better.core.ParseMethod;
import com.lanrivio.better.exceptions.LoadingConfDataException;
import com.lanrivio.better.util.UtilFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class Exchanger
{
	public static final String TAG_NAME = "name";
	public static final String TAG_COUNTRY = "country";
	public static final String TAG_QUALCOUNTRY = "specialCountry";
	public static final String TAG_QUALNAME = "specialName";
	public static final String TAG_URL = "url";
	public static final String TAG_FEEKEY = "feekey";
	public static final String TAG_FEEVALUE = "feevalue";
	public static final String TAG_MINBET = "minbet";
	public static final String TAG_CURRENCY = "currency";

	public static final String conf_file_end = "_conf.txt";
	
	protected HashMap<League, URL> urls;
	protected Account accInfo;
	
	protected String userName;
	protected String password;
	
	/**
	 * A negative value means no limit has been set, so getMaxStackAllowed falls back to the
	 * account sum.
	 */
	protected double stackLimit = -1.0;
	
	protected Fee feePolitics;
	
	protected Logger logger;
	
	protected String currency;
	
	public Exchanger()
	{
		urls = new HashMap<League, URL>();
		accInfo = new Account();
		feePolitics = new Fee();
	}
	
	public abstract String getName();
	
	public abstract boolean login(String name, String password);
	
	public abstract boolean login();
	
	public abstract boolean logout();
	
	public void loadConfiguration() throws LoadingConfDataException
	{
		// Runs outside the try, so a null logger throws here with a NullPointerException rather
		// than a LoadingConfDataException.
		logger.info("loadConfiguration() operation initiated for exchanger "+getName());
		InputStream confStream = null;
		// Leagues are collected into a local map and assigned to urls only after the whole file
		// parses. Any failure leaves the previous urls untouched.
		HashMap<League, URL> leagues = new HashMap<League, URL>();
		// For example, getName() "Betfair" gives configuration/betfair_conf.txt.
		String fileName = "configuration" + File.separatorChar
							+ getName().toLowerCase()+conf_file_end;
		BufferedReader reader = null;
		try
		{
			confStream = new FileInputStream(new File(fileName));
			reader =
				new BufferedReader(new InputStreamReader(confStream));
			String data = reader.readLine();
			while (data != null)
			{	
				// Tags are recognised only at the start of a line. Lines that start with anything
				// else are skipped.
				if (data.startsWith("<" + TAG_NAME))
				{
					boolean isLeagueUsed = true;
					//one new league
					//extract league's name and country
					String league = UtilFunctions.extractXmlValue(data, TAG_NAME);
					String country = UtilFunctions.extractXmlValue(data, TAG_COUNTRY);
					League l = null;
					if (league == null || league.equals("")
							|| country == null || country.equals(""))
						throw new LoadingConfDataException(
												"Wrong league name! Please check your configuration file!");
					
					// League equality uses only name and country. A repeated league line therefore
					// replaces the earlier entry's URL.
					l = new League(league, country);
					if (isLeagueUsed)
					{
						if (data.contains(TAG_QUALNAME))
						{
							String specName = UtilFunctions.extractXmlValue(data, TAG_QUALNAME);
							l.setSpecialName(specName);
						}
						
						if (data.contains(TAG_QUALCOUNTRY))
						{
							String specCountry = UtilFunctions.extractXmlValue(data, TAG_QUALCOUNTRY);
							l.setSpecialCountry(specCountry);
						}
					
						//extract url of this league
						String url = UtilFunctions.extractXmlValue(data, TAG_URL);
						// An empty URL is stored as a null value, so the league still counts in
						// hasUrlsLoaded but getUrl returns null for it.
						if (url.equals(""))
							leagues.put(l, null);
						else
							leagues.put(l, new URL(url));
					}
				}
				else if (data.startsWith("<"+TAG_FEEKEY))
				{
					String key = UtilFunctions.extractXmlValue(data, TAG_FEEKEY);
					double value = 0;
					// The fee value must sit on the same line as its key.
					if (!data.contains(TAG_FEEVALUE))
						throw new LoadingConfDataException("Wrong fee policy declaration!");
					String val = UtilFunctions.extractXmlValue(data, TAG_FEEVALUE);
					try
					{
						value = Double.parseDouble(val);
					}
					catch (Exception ex)
					{
						throw new LoadingConfDataException("Incorrect fee value!");
					}
					feePolitics.setFeeProperty(key, value);
				}
				else if (data.startsWith("<"+TAG_MINBET))
				{
					String minBet = UtilFunctions.extractXmlValue(data, TAG_MINBET);
					double bet = 0;
					try
					{
						bet = Double.parseDouble(minBet);
					}
					catch (Exception ex)
					{
						throw new LoadingConfDataException("Incorrect fee value!");
					}
					// Account.setMinBet logs through the Account's own logger, which stays null
					// unless initLogger was called on accInfo with a known name. The resulting
					// exception is caught and wrapped below.
					accInfo.setMinBet(bet);
				}
				else if (data.startsWith("<"+TAG_CURRENCY))
				{
					String currency = UtilFunctions.extractXmlValue(data, TAG_CURRENCY);
					// Only the length is checked. For example, "GBP" passes, while "GB" or "EURO"
					// throw.
					if (currency.length() != 3)
						throw new LoadingConfDataException("Invalid currency!");
					this.currency = currency;
				}
				data = reader.readLine();
			}
			urls = leagues;
		}
		catch (Exception ex)
		{
			throw new LoadingConfDataException(ex);
		}
		finally
		{
			try
			{
				if (reader != null) reader.close();
				if (confStream != null) confStream.close();
			}
			catch (IOException ex)
			{
				// An exception thrown while closing the streams replaces any exception that was
				// already propagating from the try block.
				throw new LoadingConfDataException(ex);
			}
		}
	}
	
	public URL getUrl(League league)
	{
		// Returns null both for a league that was never configured and for one configured with an
		// empty URL.
		return urls.get(league);
	}
	
	public Account getAccount()
	{
		return accInfo;
	}
	
	public abstract void retrieveAccount();
	
	public abstract ParseMethod getParseMethod();
	
	public abstract boolean bet(Site site, Match match, MatchSigns sign, double amount);
	
	public Fee getFees()
	{
		return feePolitics;
	}
	
	public Logger getLogger()
	{
		return logger;
	}
	
	public boolean isLoggerEnabled()
	{
		return (logger != null) ? true : false;
	}
	
	public abstract void closeLogger();
	
	public boolean hasUrlsLoaded()
	{
		// True once a successful loadConfiguration has read at least one league line.
		return !urls.isEmpty();
	}
	
	public double getMaxStackAllowed()
	{
		// Returns the smaller of the stack limit and the account sum, and uses the sum when the
		// limit is negative. With a sum of 50: a limit of -1 gives 50, a limit of 20 gives 20, and
		// a limit of 80 gives 50.
		double stackLim = stackLimit;
		if (stackLim < 0.0) stackLim = getAccount().getSum();
		if (stackLim > getAccount().getSum()) stackLim = getAccount().getSum();
		
		return stackLim;
	}
	
	public void setMaxStack(double limit)
	{
		stackLimit = limit;
	}

	public String getUserName()
	{
		return userName;
	}
	
	public void setUserName(String name)
	{
		userName = name;
	}
	
	public String getPassword()
	{
		return password;
	}
	
	public void setPassword(String pass)
	{
		password = pass;
	}
	
	public HashMap<League, URL> getUrls() {
		return urls;
	}
	
	/**
	 * Two exchangers are equal when getName() matches, whatever their configuration or account.
	 */
	public boolean equals(Object other)
	{
		if ((other instanceof Exchanger)
				&& (this.getName().equals(((Exchanger)other).getName())))
			return true;
		return false;
	}
	
	public abstract boolean checkAmountForMatch(Map<String, Object> params);
	
	public String getCurrency(){
		// Defaults to "EUR" when no currency line was loaded, and stores that default.
		if (currency == null)
			currency = "EUR";
		return currency;
	}
}
