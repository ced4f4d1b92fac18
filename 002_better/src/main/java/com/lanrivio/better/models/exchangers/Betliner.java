/*
 * Keeps the Betliner session state behind the Exchanger contract. login and bet return false
 * without contacting the site, so the kept connection in loggedInConn becomes non-null only
 * through check4SuccessfullLogin when an SID cookie is present. retrieveAccount runs only while
 * that connection exists; it reads the balance_amount value from it and stores the parsed number
 * in accInfo. logout sends a GET to the logout page, then drops the domain's cookies and the kept
 * connection, so retrieveAccount stops at its not-logged-in check until a connection is kept
 * again.
 */
package com.lanrivio.better.models.exchangers;

import com.lanrivio.better.core.ParseMethod;
import com.lanrivio.better.core.URLHandler;
import com.lanrivio.better.core.exhangerparsers.BetlinerParser;
import com.lanrivio.better.models.Exchanger;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.MatchSigns;
import com.lanrivio.better.models.Site;
import com.lanrivio.better.util.logging.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class Betliner extends Exchanger
{
	public static final String NAME = "Betliner";
	public static final String confFileName = "betliner_conf.txt";
	public static final String urlPath = "https://www.betliner.com";
	
	private URLHandler urlHandler;
	private BetlinerParser betlinerParser;
	/**
	 * Set only by check4SuccessfullLogin and cleared by logout; retrieveAccount refuses to run
	 * while it is null, and extractAccInfo reads the balance page from it.
	 */
	private URLConnection loggedInConn = null;
	
	public Betliner()
	{
		betlinerParser = new BetlinerParser();
		logger = LogManager.getBetlinerLoggerInstance();
		urlHandler = new URLHandler();
		urlHandler.setLoggerForExchanger(getName());
		accInfo.initLogger(getName());
	}
	
	@Override
	public boolean bet(Site site, Match match, MatchSigns sign, double sum)
	{
		logger.info("Initiate Betliner bet procedure for site " + site + "\n"
				+ "Match " + match + "\non sign " + sign + " for sum " + sum);
		
		// Only logs the request; no order is sent and false is returned.
		return false;
	}
	
	@Override
	public void retrieveAccount()
	{
		logger.info("Initiate Betliner retrieveAccount procedure");
		
		if (loggedInConn == null)
		{
			logger.warn("Couldn't retrieve account info for wbx, not logged in!");
			return;
		}
			
		try
		{
			accInfo.setSum(Double.parseDouble(extractAccInfo()));
		}
		catch (Exception e)
		{
			logger.error("Problem while retrieving account info for betliner!", e);
		}
	}
	
	@Override
	public ParseMethod getParseMethod()
	{
		return betlinerParser;
	}
	
	/**
	 * This is not implemented
	 */
	@Override
	public boolean login(String username, String password)
	{
		// Returning false leaves loggedInConn null, so retrieveAccount stops at its not-logged-in
		// check.
		return false;
	}
	
	@Override
	public boolean login()
	{
		return login(userName, password);
	}
	
	@Override
	public boolean logout()
	{
		logger.info("Initiate Betliner logout procedure");
		
		try
		{
			return urlHandler.executeGet(new URL("https://www.betliner.com/betex/page_client_logout"), true);
		}
		catch (Exception e)
		{
			logger.error("Problem occured during logout - Betliner!", e);
			return false;
		}			
		finally
		{
			// Cookies and the kept connection are dropped after the logout GET, which carries the
			// session, and even if the request throws.
			urlHandler.getManager().clearCookiesForDomain("betliner.com");
			loggedInConn = null;
		}
	}
	
	@Override
	public String getName()
	{
		return NAME;
	}
	
	private boolean check4SuccessfullLogin(URLConnection conn)
	{
		// Success is judged only by an SID cookie in the shared cookie manager, not by the
		// response on conn; conn is kept so extractAccInfo can read from it later.
		boolean loginSuccessful = urlHandler.getManager().hasCookieNamed("SID");
		
		if (loginSuccessful)		
			loggedInConn = conn;
		
		return loginSuccessful;
	}
	
	private String extractAccInfo()
	{
		BufferedReader rd = null;
		String line;
		String accInfo = null;
		
		try
		{
			rd = (BufferedReader) urlHandler.doGetForPost(loggedInConn);
			
			while((line = rd.readLine()) != null)
		    {
		    	if (line.contains("balance_amount"))
		    	{	
		    		// the balance is the value attribute of the balance_amount field
		    		accInfo = line.substring(line.indexOf("value=\"") + 7);
		    		// The cut starts seven characters past value=" and ends at the next quote;
		    		// e.g. value="12.50" /> yields 12.50.
		    		accInfo = accInfo.substring(0, accInfo.indexOf("\""));
		    		break;
		    	}
		    }
		}
		catch (Exception e)
		{
			logger.error("Problem while retrieving account info for betliner!", e);
			logout();
		}
		finally
		{
			try
			{
				if (rd != null)
					rd.close();
			}
			catch (IOException e)
			{
				logger.error("Problem while retrieving account info for betliner!", e);
				logout();
			}
		}
		
		// If no line contains balance_amount, null is returned and Double.parseDouble in
		// retrieveAccount throws, which is caught and logged there.
		return accInfo;
	}
	
	@Override
	public void closeLogger()
	{
		logger.info("close Betliner logger operation initiated");
		LogManager.killBetlinerLogger();
	}
	
	@Override
	public String toString()
	{
		return getName();
	}

	@Override
	public boolean checkAmountForMatch(Map<String, Object> parameters)
	{
		// Always approves; no amount check is made.
		return true;
	}
}
