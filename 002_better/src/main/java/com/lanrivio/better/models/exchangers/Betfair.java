/*
 * Connects the application to an exchange through the ExchangeAPI and GlobalAPI handlers, using a
 * session context obtained at login. login creates the context only when none exists and counts
 * its calls, while logout ends the remote session and clears the context only when that count
 * falls to zero, so logins and logouts must be paired. bet places a single bet for the chosen sign
 * at the match's price. checkAmountForMatch compares a runner's matched amount with a requested
 * sum inside its own login/logout pair, and retrieveAccount updates the balance and the discount
 * fee property. Context changes are guarded by one static lock and bet placement by another.
 */
package com.lanrivio.better.models.exchangers;

import com.lanrivio.better.core.ParseMethod;
import com.lanrivio.better.core.exhangerparsers.BetFairParser;
import com.lanrivio.better.models.Exchanger;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.MatchAddon;
import com.lanrivio.better.models.MatchSigns;
import com.lanrivio.better.models.Site;
import com.lanrivio.better.util.logging.LogManager;
import com.lanrivio.better.ws.handler.ExchangeAPI;
import com.lanrivio.better.ws.handler.GlobalAPI;
import com.lanrivio.better.ws.util.APIContext;
import com.lanrivio.better.ws.util.InflatedMarketPrices;

import generated.exchange.BFExchangeServiceStub;

import java.util.Map;
import java.util.Properties;

/**
 * The betfair exchanger implementation model.
 * 
 */
public class Betfair extends Exchanger {

    /**
     * Name of the exchanger.
     */
    public static final String NAME = "Betfair";

    public static final String confFileName = "betfair_conf.txt";
    public static final String urlPath = "www.betfair.com";

    // Object on which concurrency is ensured.
    private static final Object CONTEXT = new Object();

    // Object on which concurrency is ensured.
    private static final Object BETTING = new Object();

    // The parse method instance.
    private BetFairParser betFairParser;

    // Holds the user context.
    private APIContext context;

    // Holds the number of login operations that has executed.
    // This is used in order to preform partial logouts.
    private int loginExecuted;

    /**
     * Default constructor for Betfair with default properties.
     */
    public Betfair() {
	// The context stays null until the first successful login.
	this.logger = LogManager.getBetfairLoggerInstance();
	this.betFairParser = new BetFairParser();
	this.loginExecuted = 0;
	accInfo.initLogger(this.getName());
    }

    /**
     * Constructor for custom properties.
     */
    public Betfair(Properties props) {
	this.logger = LogManager.getBetfairLoggerInstance(props);
	this.betFairParser = new BetFairParser();
	this.loginExecuted = 0;
	accInfo.initLogger(this.getName());
    }

    @Override
    public boolean bet(Site site, Match match, MatchSigns sign, double sum) {
	this.logger.info("Initiate " + NAME + " bet procedure for "
		+ "site " + site + "\n" + "Match " + match + "\non sign "
		+ sign + " for sum " + sum);

	// Without this exchanger's addon the match has no market here, so nothing is sent.
	MatchAddon bfMatch = match.getAddonForExchanger(this.getName());
	if (bfMatch == null) {
	    return false;
	}

	double price = 0d;
	int selectionId = 0;

	int marketId = (int) bfMatch.getMarketId();
	// Each sign selects its own price from the match and its own selection id; a sign outside
	// these cases leaves both at 0.
	switch (sign) {
	case FIRST:
	    price = match.getFirst();
	    selectionId = (int) bfMatch.getFirstSelectionId();
	    break;
	case DRAW:
	    price = match.getDraw();
	    selectionId = (int) bfMatch.getDrawSelectionId();
	    break;
	case SECOND:
	    price = match.getSecond();
	    selectionId = (int) bfMatch.getSecondSelectionId();
	    break;
	}

	BFExchangeServiceStub.PlaceBets bet = new BFExchangeServiceStub.PlaceBets();
	bet.setBetType(BFExchangeServiceStub.BetTypeEnum.B);
	bet.setMarketId(marketId);
	bet.setSelectionId(selectionId);
	bet.setBetCategoryType(BFExchangeServiceStub.BetCategoryTypeEnum.E);
	bet.setBetPersistenceType(BFExchangeServiceStub.BetPersistenceTypeEnum.NONE);
	bet.setPrice(price);
	bet.setSize(sum);
	bet.setBspLiability(0);

	BFExchangeServiceStub.PlaceBets[] bets = { bet };

	BFExchangeServiceStub.PlaceBetsResult[] response = null;
	try {
	    // BETTING only serializes bet placement; login and logout use the separate CONTEXT lock.
	    synchronized (BETTING) {
		response = ExchangeAPI.placeBets(ExchangeAPI.Exchange.UK, this.context,
			bets);
	    }
	    // Only the first result is read, matching the single bet sent, and its success flag
	    // becomes the return value.
	    return response[0].getSuccess();

	} catch (Exception e) {
	    // Any exception is printed to the console and logged at fatal level, then the method
	    // returns false.
	    System.out.println("Severe Problem! " +
		    "Exception during bet opertaion! " +
		    "Please check the the bet event manually!");
	    this.logger.fatal("Severe Problem! Exception during bet opertaion! " +
		    e.getMessage());
	}
	return false;
    }

    /**
     * For example, a runner with 150.0 matched against BET 100.0 gives true, and 80.0 matched
     * gives false. The ids are resolved before login, so a failed login returns false without
     * contacting the exchange.
     */
    @Override
    public boolean checkAmountForMatch(Map<String, Object> parameters) {
	Match match = (Match) parameters.get("MATCH");
	MatchAddon bfMatch = match.getAddonForExchanger(this.getName());

	int marketId = (int) bfMatch.getMarketId();
	int selectionId = 0;

	MatchSigns sign = (MatchSigns) parameters.get("SIGN");
	switch (sign) {
	case FIRST:
	    selectionId = (int) bfMatch.getFirstSelectionId();
	    break;
	case DRAW:
	    selectionId = (int) bfMatch.getDrawSelectionId();
	    break;
	case SECOND:
	    selectionId = (int) bfMatch.getSecondSelectionId();
	    break;
	}

	InflatedMarketPrices prices = null;

	// Every return below is preceded by exactly one logout() to balance this call; a failed login
	// has nothing to balance.
	if (!login()) {
	    return false;
	}
	try {
	    prices = ExchangeAPI.getMarketPrices(ExchangeAPI.Exchange.UK, this.context,
		    marketId);
	} catch (Exception e) {
	    this.logger.error("Error while checking bet amount!", e);
	    logout();
	    return false;
	}

	if (prices == null) {
	    logout();
	    return false;
	}
	// Only the runner whose id equals the chosen selection id decides the result; if no runner
	// matches, the method ends with false.
	for (InflatedMarketPrices.InflatedRunner runner : prices.getRunners()) {
	    if (runner.getSelectionId() == selectionId) {
		double bet = (Double) parameters.get("BET");
		logout();
		if (runner.getTotalAmountMatched() >= bet) {
		    return true;
		}
		return false;
	    }
	}
	logout();
	return false;
    }

    /**
     * Needs a context from an earlier login; without one it throws, and the catch logs the problem
     * without calling the service.
     */
    @Override
    public void retrieveAccount() {
	this.logger.info("Initiate " + NAME + " retrieveAccount procedure");
	try {
	    if (this.context == null) {
		throw new Exception("Not logged in!");
	    }
	    BFExchangeServiceStub.GetAccountFundsResp accountFunds = ExchangeAPI
		    .getAccountFunds(ExchangeAPI.Exchange.UK, this.context);
	    // update Account info
	    accInfo.setSum(accountFunds.getBalance());
	    // update fee politics
	    double currentDiscount = accountFunds.getNextDiscount();
	    // The next discount is divided by 100 and subtracted from 1; for example, 20 becomes 0.8.
	    feePolitics.setFeeProperty("discount", 1 - (currentDiscount / 100));
	} catch (Exception e) {
	    this.logger.error("Problem occured retrieving account information! "
		    + e.getMessage());
	}
    }

    @Override
    public ParseMethod getParseMethod() {
	return this.betFairParser;
    }

    /**
     * Reuses an existing context, so only the first of nested logins contacts the service. If
     * GlobalAPI.login throws, the counter is left unchanged and false is returned.
     */
    @Override
    public boolean login(String username, String password) {
	this.logger.info("Initiate " + this.getName() + " login procedure for username "
		+ username);
	try {
	    synchronized (CONTEXT) {
		if (this.context == null) {
		    this.context = GlobalAPI.login(username, password);
		}
		this.loginExecuted++;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    this.logger.error("Problem occured during login! " +
		    e.getMessage());
	    return false;
	}
	return true;
    }

    @Override
    public boolean login() {
	return login(this.userName, this.password);
    }

    /**
     * Decrements the count and, when it reaches zero, logs out remotely and clears the context. If
     * GlobalAPI.logout throws, the count stays decremented, the context is kept and false is
     * returned.
     */
    @Override
    public boolean logout() {
	this.logger.info("Initiate " + NAME + " logout procedure");
	try {
	    synchronized (CONTEXT) {
		this.loginExecuted--;
		if (this.loginExecuted == 0) {
		    GlobalAPI.logout(this.context);
		    this.context = null;
		}
	    }
	} catch (Exception e) {
	    this.logger.error("Problems for logout! " +
		    e.getMessage());
	    return false;
	}
	return true;
    }

    @Override
    public String getName() {
	return NAME;
    }

    @Override
    public void closeLogger() {
	this.logger.info("close " + this.getName() + " logger operation initiated");
	LogManager.killBetfairLogger();
    }

    @Override
    public String toString() {
	return this.getName();
    }
}
