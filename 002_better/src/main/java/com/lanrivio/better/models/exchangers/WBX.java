/*
 * Drives a WBX account through HTTP form requests that share one URLHandler and its cookie
 * manager. login posts the credentials, stores the response cookies and sets loggedIn from the
 * presence of a WBXSID cookie. retrieveAccount runs only while loggedIn is true: it fetches the
 * balance page, reduces it to text and parses the figure after the Available: label into accInfo.
 * bet posts an order form built from the match's WBX addon ids and its odds for the chosen sign.
 * logout requests the logout page, clears wbx.com cookies and resets loggedIn; balance failures
 * call it too.
 */
package com.lanrivio.better.models.exchangers;

import com.lanrivio.better.core.ParseMethod;
import com.lanrivio.better.core.URLHandler;
import com.lanrivio.better.core.exhangerparsers.WBXParser;
import com.lanrivio.better.models.Exchanger;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.MatchAddon;
import com.lanrivio.better.models.MatchSigns;
import com.lanrivio.better.models.Site;
import com.lanrivio.better.util.HTML2Text;
import com.lanrivio.better.util.UtilFunctions;
import com.lanrivio.better.util.logging.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WBX extends Exchanger
{
	public static final String NAME = "WBX";
	public static final String confFileName = "wbx_conf.txt";
	public static final String urlPath = "https://www.wbx.com";
	/**
	 * Label searched in the text form of the balance page; its length is part of the offset used
	 * to cut out the amount.
	 */
	private static final String AVAILABLE_AMOUNT = "Available:";
	private static final String ODDS_ORDER_TYPE = "Odds";
	private static final String SIDES_BACK = "Back";
	/**
	 * %7C is the percent-encoded '|'; bet puts it in front of each list-valued form field.
	 */
	private static final String UTF_8_SEPARATOR_CHAR = "%7C";
	
	private WBXParser wbxParser;
	private boolean loggedIn = false;
	private URLHandler urlHandler;
	
	public WBX()
	{
		logger = LogManager.getWBXLoggerInstance();
		wbxParser = new WBXParser();
		urlHandler = new URLHandler();
		urlHandler.setLoggerForExchanger(getName());
		accInfo.initLogger(getName());
	}
	
	@Override
	public boolean bet(Site site, Match match, MatchSigns sign, double sum)
	{
		logger.info("Initiate WBX bet procedure for site " + site + "\n"
				+ "Match " + match + "\non sign " + sign + " for sum " + sum);
		
		try
		{
			// A match without a WBX addon makes addon null, and the NullPointerException is caught
			// below, returning false.
			MatchAddon addon = match.getAddonForExchanger(getName());
			String marketId = addon.getWBXMarketId();
			String entrantId = null;
			double quotient = 0.0;
			
			// The sign picks both the entrant and the odds sent; e.g. DRAW uses the addon's draw
			// entrant id and match.getDraw(). Any other sign leaves entrantId null and is
			// rejected.
			switch(sign)
			{
				case FIRST:
					entrantId = addon.getWBXFirstEntrantId();
					quotient = match.getFirst();
					break;
				case DRAW:
					entrantId = addon.getWBXDrawEntrantId();
					quotient = match.getDraw();
					break;
				case SECOND:
					entrantId = addon.getWBXSecondEntrantId();
					quotient = match.getSecond();
					break;
				default:
					break;
			}
			
			if (entrantId == null)
			{
				logger.error("Illegal match sign!");
				return false;
			}
			
			// The timestamp becomes the ts query parameter, so a null here would put the text null
			// into the URL; the bet is refused instead.
			Long matchTimestamp = match.getMatchTimestamp();
			
			if (matchTimestamp == null)
			{
				logger.error("Uninitialized WBX match data - null timestamp! Will not bet");
				return false;
			}
			
			logger.info("Betting on " + sign + " entrant with id " + entrantId + " for market with id " + marketId
							+ " with a quotient of " + quotient);
			
			String betUrlString = "https://www.wbx.com/OrdersAddJS.ashx?ts=" + matchTimestamp;
			URL betUrl = new URL(betUrlString);
			
			logger.debug("Bet url constructed: " + betUrl);
			
			StringBuilder builder = new StringBuilder();
			
			// List fields get the separator prefix, so a sum of 10.0 is sent as txtAmounts=%7C10.0
			// and odds of 2.5 as txtOdds=%7C2.5; the empty fields are still sent with no value.
			String nvPairFormat = "%s=%s";			
			builder.append(String.format(nvPairFormat, "txtAmounts", UTF_8_SEPARATOR_CHAR + sum));
			builder.append('&');
			builder.append(String.format(nvPairFormat, "txtAmountsMatched", ""));
			builder.append('&');
			builder.append(String.format(nvPairFormat, "txtAmountsOriginal", ""));
			builder.append('&');
			builder.append(String.format(nvPairFormat, "txtEntrantIDs", UTF_8_SEPARATOR_CHAR + entrantId));
			builder.append('&');
			builder.append(String.format(nvPairFormat, "txtFreeBetIDs", ""));
			builder.append('&');
			builder.append(String.format(nvPairFormat, "txtMarketID", marketId));
			builder.append('&');
			builder.append(String.format(nvPairFormat, "txtMarketIDs", ""));
			builder.append('&');
			builder.append(String.format(nvPairFormat, "txtOdds", UTF_8_SEPARATOR_CHAR + quotient));
			builder.append('&');
			builder.append(String.format(nvPairFormat, "txtOddsOriginal", ""));
			builder.append('&');
			builder.append(String.format(nvPairFormat, "txtOrderCount", "0" + UTF_8_SEPARATOR_CHAR + "1"));
			builder.append('&');
			builder.append(String.format(nvPairFormat, "txtOrderIDs", ""));
			builder.append('&');
			// Order type Odds and side Back are fixed, so every bet placed here is a back order at
			// the given odds.
			builder.append(String.format(nvPairFormat, "txtOrderType", ODDS_ORDER_TYPE));
			builder.append('&');
			builder.append(String.format(nvPairFormat, "txtSides", UTF_8_SEPARATOR_CHAR + SIDES_BACK));
			
			String postRequestBody = new String(builder);
			
			logger.debug("POST request body: " + postRequestBody);
			
			// The same header set is rebuilt in login, logout and extractAccInfo; a change to one
			// of them is not seen by the others.
			Map<String, String> additionalRequestHeaders = new HashMap<String, String>();
			additionalRequestHeaders.put("Content-Type", "application/x-www-form-urlencoded");
			additionalRequestHeaders.put("Accept-Language", "en-us");
			additionalRequestHeaders.put("Keep-Alive", "300");
			additionalRequestHeaders.put("Connection", "keep-alive");
			additionalRequestHeaders.put("Referer", "https://www.wbx.com/default.ashx");
			additionalRequestHeaders.put("Accept", "*/*");
			additionalRequestHeaders.put("User-Agent",
					"Mozilla/5.0 (Windows; U; Windows NT 5.1; en-GB; rv:1.9.1.6) Gecko/20091201 Firefox/3.5.6 (.NET CLR 3.5.30729)");
			
			logger.debug("Additional request headers: " + additionalRequestHeaders);
			
			URLConnection betConn = urlHandler.doPost(betUrl, postRequestBody.getBytes("UTF-8"),
														additionalRequestHeaders, true);
				
			BufferedReader reader = (BufferedReader) urlHandler.doGetForPost(betConn);
			
			String postResponseData = UtilFunctions.getDataFromReader(reader);
			reader.close();
			
			logger.info("Bet POST response data: " + postResponseData);
			// True means the POST finished and its response was read; the response is only logged,
			// so a rejected order still returns true.
			return true;
		}
		catch (Exception e)
		{
			logger.error("Problem occured during bet operation - WBX!", e);
			return false;
		}
	}
	
	@Override
	public void retrieveAccount()
	{
		logger.info("Initiate WBX retrieveAccount procedure");
		
		// loggedIn is set by check4SuccessfullLogin, from the WBXSID cookie, and cleared by logout.
		if (!loggedIn)
		{
			logger.warn("Couldn't retrieve account info for wbx, not logged in!");
			return;
		}
			
		try
		{
			// extractAccInfo returns null on failure, so parseDouble throws here; the catch zeroes
			// the stored sum and logs out, after which loggedIn stays false until the next login.
			double accSum = Double.parseDouble(extractAccInfo());
			logger.info("Account info retrieved successfully. Acc sum: " + accSum);
			accInfo.setSum(accSum);
		}
		catch (Exception e)
		{
			logger.error("Problem while retrieving account info for wbx!", e);
			accInfo.setSum(0.0);
			logout();
		}
	}
	
	@Override
	public ParseMethod getParseMethod()
	{
		return wbxParser;
	}
	
	@Override
	public boolean login(String username, String password)
	{
		logger.info("Initiate WBX login procedure for username " + username);
		
		try
		{
			String loginUrlString = "https://www.wbx.com/Login.ashx?cmd=DoLightLogin&UpdatePass=false";
			URL loginUrl = new URL(loginUrlString);
			
			logger.debug("Login url constructed: " + loginUrl);
			
			StringBuilder builder = new StringBuilder();
			
			String nvPairFormat = "%s=%s";			
			// Credentials are URL-encoded, so a '&' or '=' in either one stays inside its field.
			builder.append(String.format(nvPairFormat, "txtLogin", URLEncoder.encode(username, "UTF-8")));
			builder.append('&');
			builder.append(String.format(nvPairFormat, "txtPassword", URLEncoder.encode(password, "UTF-8")));
			builder.append('&');
			builder.append(String.format(nvPairFormat, "txtNewPassword", ""));
			builder.append('&');
			builder.append(String.format(nvPairFormat, "txtContentFrameUrl", "/home.ashx"));
			
			String postRequestBody = new String(builder);
			
			Map<String, String> additionalRequestHeaders = new HashMap<String, String>();
			additionalRequestHeaders.put("Content-Type", "application/x-www-form-urlencoded");
			additionalRequestHeaders.put("Accept-Language", "en-us");
			additionalRequestHeaders.put("Keep-Alive", "300");
			additionalRequestHeaders.put("Connection", "keep-alive");
			additionalRequestHeaders.put("Referer", "https://www.wbx.com/default.ashx");
			additionalRequestHeaders.put("Accept", "*/*");
			additionalRequestHeaders.put("User-Agent",
					"Mozilla/5.0 (Windows; U; Windows NT 5.1; en-GB; rv:1.9.1.6) Gecko/20091201 Firefox/3.5.6 (.NET CLR 3.5.30729)");
			
			logger.debug("Additional request headers: " + additionalRequestHeaders);
			
			URLConnection loginConn = urlHandler.doPost(loginUrl, postRequestBody.getBytes("UTF-8"),
														additionalRequestHeaders, false);
			
			// Cookies from the login response must be stored before check4SuccessfullLogin, which
			// looks only at the manager's cookies for WBXSID.
			urlHandler.getManager().storeCookies(loginConn);
			
			boolean loginSuccessful = check4SuccessfullLogin();
			logger.info("WBX login success ? - " + loginSuccessful);
			return loginSuccessful;
		}
		catch (Exception e)
		{
			logger.error("Problem occured during login - WBX!", e);
			return false;
		}
	}
	
	@Override
	public boolean login()
	{
		// Uses the inherited userName and password fields.
		return login(userName, password);
	}
	
	@Override
	public boolean logout()
	{
		logger.info("Initiate WBX logout procedure");
		
		URL logoutUrl = null;
		
		try
		{
			// If the URL can't be built, false is returned before cookies or loggedIn are touched;
			// otherwise both are reset below whatever the GET returns.
			logoutUrl = new URL("http://www.wbx.com/Logout.ashx");
		}
		catch (MalformedURLException e)
		{
			logger.error("Problem occured during logout - WBX!", e);
			return false;
		}
		
		Map<String, String> additionalRequestHeaders = new HashMap<String, String>();
		additionalRequestHeaders.put("Content-Type", "application/x-www-form-urlencoded");
		additionalRequestHeaders.put("Accept-Language", "en-us");
		additionalRequestHeaders.put("Keep-Alive", "300");
		additionalRequestHeaders.put("Connection", "keep-alive");
		additionalRequestHeaders.put("Referer", "https://www.wbx.com/default.ashx");
		additionalRequestHeaders.put("Accept", "*/*");
		additionalRequestHeaders.put("User-Agent",
				"Mozilla/5.0 (Windows; U; Windows NT 5.1; en-GB; rv:1.9.1.6) Gecko/20091201 Firefox/3.5.6 (.NET CLR 3.5.30729)");
		
		boolean logoutSuccessful = urlHandler.executeGet(logoutUrl, additionalRequestHeaders, true);
		urlHandler.getManager().clearCookiesForDomain("wbx.com");
		loggedIn = false;
		logger.info("WBX logout success? - " + logoutSuccessful);
		return logoutSuccessful;
	}
	
	@Override
	public String getName()
	{
		return NAME;
	}
	
	@Override
	public void closeLogger()
	{
		logger.info("close WBX logger operation initiated");
		LogManager.killWBXLogger();
	}
	
	@Override
	public String toString()
	{
		return getName();
	}
	
	private boolean check4SuccessfullLogin()
	{
		// A WBXSID cookie in the manager is the only sign of success; loggedIn is overwritten
		// either way, so a failed login also clears an earlier logged-in state.
		boolean loginSuccessful = urlHandler.getManager().hasCookieNamed("WBXSID");
		
		loggedIn = loginSuccessful;
		
		return loginSuccessful;
	}
	
	private String extractAccInfo()
	{
		URL extractAccountUrl = null;
		BufferedReader rd = null;
		String accInfo = null;
		
		try
		{
			extractAccountUrl = new URL("https://www.wbx.com/MemberAccountBalance.ashx");
			Map<String, String> additionalRequestHeaders = new HashMap<String, String>();
			additionalRequestHeaders.put("Content-Type", "application/x-www-form-urlencoded");
			additionalRequestHeaders.put("Accept-Language", "en-us");
			additionalRequestHeaders.put("Keep-Alive", "300");
			additionalRequestHeaders.put("Connection", "keep-alive");
			additionalRequestHeaders.put("Referer", "https://www.wbx.com/default.ashx");
			additionalRequestHeaders.put("Accept", "*/*");
			additionalRequestHeaders.put("User-Agent",
					"Mozilla/5.0 (Windows; U; Windows NT 5.1; en-GB; rv:1.9.1.6) Gecko/20091201 Firefox/3.5.6 (.NET CLR 3.5.30729)");
			
			rd = (BufferedReader) urlHandler.doGet(extractAccountUrl, additionalRequestHeaders, true);
			
			String accountResponse = UtilFunctions.getDataFromReader(rd);
			
			HTML2Text h2t = new HTML2Text();
			h2t.init(logger);
			
			// The whole response is reduced to plain text so the label can be searched as text
			// rather than inside tags.
			String textOnlyResponse = h2t.convert(accountResponse);
			
			// the available amount follows the "Available:" label up to the end of the line
			int availableAmtIndex = textOnlyResponse.indexOf(AVAILABLE_AMOUNT);
			// The offset skips the label plus two characters after it; e.g. text Available:
			// 150.00 followed by a newline yields 150.00 on the next line.
			textOnlyResponse = textOnlyResponse.substring(availableAmtIndex + AVAILABLE_AMOUNT.length() + 2);
			
			// If no newline follows, indexOf gives -1 and substring throws; the catch logs, logs
			// out and null is returned.
			accInfo = textOnlyResponse.substring(0, textOnlyResponse.indexOf('\n'));
		}
		catch (Exception e)
		{
			logger.error("Problem while retrieving account info for wbx!", e);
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
				logger.error("Problem while retrieving account info for wbx!", e);
				logout();
			}
		}
		
		return accInfo;
	}

	@Override
	public boolean checkAmountForMatch(Map<String, Object> parameters)
	{
		// Always approves; no amount check is made.
		return true;
	}
}
