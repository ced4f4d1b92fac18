/*
 * Connects the application to an exchange's SOAP services through two Axis2 stubs: a secure stub
 * that places orders and reads balances, and a read-only stub that fetches market prices. login
 * builds the credential headers that both stubs send and counts nested logins, while logout clears
 * those headers only when that count returns to zero, so each login must be paired with one
 * logout. bet and checkAmountForMatch both fetch the prices of the match's market through
 * getPrices and then look up the selection for the chosen sign in them. bet turns that selection
 * into a single order, while checkAmountForMatch compares the market's matched total with the
 * requested amount. Order placement, price requests and header changes share one static lock
 * across all instances.
 */
package com.lanrivio.better.models.exchangers;

import com.globalbettingexchange.www.externalapi.ReadOnlyServiceStub;
import com.globalbettingexchange.www.externalapi.SecureServiceStub;
import com.lanrivio.better.core.ParseMethod;
import com.lanrivio.better.core.exhangerparsers.BetdaqParser;
import com.lanrivio.better.models.Exchanger;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.MatchAddon;
import com.lanrivio.better.models.MatchSigns;
import com.lanrivio.better.models.Site;
import com.lanrivio.better.util.logging.LogManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;

import org.apache.axis2.AxisFault;
import org.apache.axis2.databinding.types.UnsignedByte;

/**
 * The Betdaq exchanger model implementation.
 */
public class Betdaq extends Exchanger {

    /**
     * The name of the exchanger.
     */
    public static final String NAME = "Betdaq";

    /**
     * The betdaq url path.
     */
    public static final String urlPath = "www.betdaq.com";

    // The betdaq endpoint.
    private static final String EPR = "https://api.betdaq.com/v2.0/Secure/SecureService.asmx";
    /**
     * Endpoint of the read-only price service; the secure endpoint above serves orders and
     * balances.
     */
    private static final String READ_ONLY_EPR = "https://api.betdaq.com/v2.0/ReadOnlyService.asmx";

    // Lock used to synchronize the bet operations.
    private static final Object BET = new Object();

    // The betdaq parse method.
    private BetdaqParser bqParser;

    /**
     * The main api stub for the betdaq service.
     */
    private SecureServiceStub clientStub = null;

    /**
     * The header identifying the user that is bet.
     */
    private SecureServiceStub.ExternalApiHeaderE header = null;

    /**
     * The main api stub for the betdaq read only service.
     */
    private ReadOnlyServiceStub readOnlyStub = null;

    /**
     * The header identifying the user that is using the read only service.
     */
    private ReadOnlyServiceStub.ExternalApiHeaderE readOnlyHeader;

    /**
     * Holds the number of logins executed (this parameter is used in order to
     * call partial logout operations).
     */
    private int loginsExecuted = 0;

    /**
     * Default constructor for Betdaq with default properties.
     */
    public Betdaq() {
	// The logger is set first so that the catch below can report a failed stub creation.
	this.logger = LogManager.getBetdaqLoggerInstance();
	try {
	    // If a stub constructor throws AxisFault, the error is only logged and construction goes
	    // on; a failure here also skips creating the read-only stub.
	    this.clientStub = new SecureServiceStub(EPR);
	    this.readOnlyStub = new ReadOnlyServiceStub(READ_ONLY_EPR);
	} catch (AxisFault e) {
	    this.logger.error("Problem initializing Betdaq! " + e.getMessage());
	}
	this.bqParser = new BetdaqParser();
	// accInfo is inherited from Exchanger and gets a logger named after this exchanger.
	accInfo.initLogger(this.getName());
    }

    /**
     * Constructor for custom properties.
     */
    public Betdaq(Properties props) {
	// Same steps as the default constructor, except that the logger is built from the given
	// properties.
	this.logger = LogManager.getBetdaqLoggerInstance(props);
	try {
	    this.clientStub = new SecureServiceStub(EPR);
	    this.readOnlyStub = new ReadOnlyServiceStub(READ_ONLY_EPR);
	} catch (AxisFault e) {
	    this.logger.error("Problem initializing Betdaq! " + e.getMessage());
	}
	this.bqParser = new BetdaqParser();
	accInfo.initLogger(this.getName());
    }

    /**
     * Places one order for the chosen sign at the match's own odds. It returns true only when the
     * service answers with return code 0. It returns false when the match has no Betdaq addon,
     * when the prices can't be read or don't hold the selection, when the code is non-zero or
     * when a RemoteException is thrown.
     */
    @Override
    public boolean bet(Site site, Match match, MatchSigns sign, double sum) {
	this.logger.info("Initiate " + NAME + " bet procedure for "
		+ "site " + site + "\n" + "Match " + match + "\non sign "
		+ sign + " for sum " + sum);

	// The addon holds this exchanger's market and selection ids for the match; without it the
	// method falls through to false.
	if (match.getAddonForExchanger(this.getName()) != null) {
	    MatchAddon bdMatch = match.getAddonForExchanger(this.getName());

	    // Prices are fetched first because prepareOrder copies the selection's reset count and the
	    // market's withdrawal sequence number from them into the order.
	    ReadOnlyServiceStub.GetPricesResponseE response =
		    getPrices(bdMatch.getMarketId());
	    if (response == null) {
		return false;
	    }
	    SecureServiceStub.SimpleOrderRequest ord = null;

	    // Each sign maps to its own selection id and to the match's price for that sign; for
	    // example, DRAW pairs getDrawSelectionId() with match.getDraw().
	    switch (sign) {
	    case FIRST:
		ord = prepareOrder(response, bdMatch.getFirstSelectionId(),
			match.getFirst(), sum);
		break;
	    case DRAW:
		ord = prepareOrder(response, bdMatch.getDrawSelectionId(),
			match.getDraw(), sum);
		break;
	    case SECOND:
		ord = prepareOrder(response, bdMatch.getSecondSelectionId(),
			match.getSecond(), sum);
		break;
	    }
	    // A null order means the selection id was not found among the returned prices.
	    if (ord == null) {
		return false;
	    }

	    // The request takes a batch of orders, but bet always sends exactly one.
	    SecureServiceStub.SimpleOrderRequest[] simpleOrders = { ord };

	    SecureServiceStub.Orders_type1 orders =
		    new SecureServiceStub.Orders_type1();
	    orders.setOrder(simpleOrders);

	    SecureServiceStub.PlaceOrdersNoReceiptRequest placeOrdersRequest =
		    new SecureServiceStub.PlaceOrdersNoReceiptRequest();
	    placeOrdersRequest.setOrders(orders);
	    placeOrdersRequest.setWantAllOrNothingBehaviour(true);

	    SecureServiceStub.PlaceOrdersNoReceipt placeOrders =
		    new SecureServiceStub.PlaceOrdersNoReceipt();
	    placeOrders.setPlaceOrdersNoReceiptRequest(placeOrdersRequest);

	    try {
		SecureServiceStub.PlaceOrdersNoReceiptResponseE placeOrdersResponse
		= null;
		// Placement holds the same static lock that getPrices, login and logout use, so the header
		// cannot be swapped by another thread during the call.
		synchronized (BET) {
		    placeOrdersResponse =
			    clientStub.placeOrdersNoReceipt(placeOrders, header);
		}
		SecureServiceStub.ReturnStatus returnStatus =
			placeOrdersResponse.getPlaceOrdersNoReceiptResult()
			.getReturnStatus();
		this.logger.info(returnStatus.getDescription());
		// Code 0 is the only success; any other code has already been logged through its
		// description and leads to false.
		if (returnStatus.getCode() == 0) {
		    return true;
		}
	    } catch (RemoteException e) {
		// The remote failure is printed to the console as well as logged at fatal level, and the
		// message asks for a manual check of the bet.
		System.out.println("Severe Problem! " +
			"Exception during bet opertaion! " +
			"Please check the the bet event manually!");
		this.logger.fatal("Severe Problem! Exception " +
			"during bet opertaion! " +
			e.getMessage());
	    }
	}
	return false;
    }

    /**
     * Generic method that return the price for the specified marketId.
     * Because only one price get executed
     * - when placing the bet that will be
     * acceptable and when getting the exchanger
     * statistics - the returned object is only one.
     */
    private ReadOnlyServiceStub.GetPricesResponseE getPrices(long marketId) {
	// Stays null when the remote call fails, and callers treat null as failure.
	ReadOnlyServiceStub.GetPricesResponseE response = null;
	try {
	    // One sequence carrying one market id, so the response holds prices for that market only.
	    ReadOnlyServiceStub.GetPricesRequestSequence
	    [] requestSeq =
	    new ReadOnlyServiceStub.GetPricesRequestSequence[1];
	    requestSeq[0] = new ReadOnlyServiceStub.GetPricesRequestSequence();
	    requestSeq[0].setMarketIds(marketId);

	    ReadOnlyServiceStub.GetPricesRequest pricesRequest =
		    new ReadOnlyServiceStub.GetPricesRequest();
	    pricesRequest.setGetPricesRequestSequence(requestSeq);
	    pricesRequest.setThresholdAmount(new BigDecimal(100000));
	    pricesRequest.setWantVirtualSelections(false);

	    ReadOnlyServiceStub.GetPrices prices =
		    new ReadOnlyServiceStub.GetPrices();
	    prices.setGetPricesRequest(pricesRequest);

	    // The read-only header is read inside the lock, so a concurrent logout cannot clear it
	    // between the read and the call.
	    synchronized (BET) {
		response = readOnlyStub.getPrices(prices, readOnlyHeader);
	    }

	} catch (RemoteException e) {
	    this.logger.error("Problem occured getting prices information! " +
		    e.getMessage());
	}
	return response;
    }

    /*
     * Utility method that checks if the market is suitable and build the
     * make bet data for market.
     */
    private SecureServiceStub.SimpleOrderRequest prepareOrder
    (ReadOnlyServiceStub.GetPricesResponseE response,
	    long selectionId, double price, double sum) {
	// The order's fields are filled in before the search; the order is dropped and null is
	// returned if the selection never appears.
	SecureServiceStub.SimpleOrderRequest ord =
		new SecureServiceStub.SimpleOrderRequest();

	// Price and stake are sent as amounts with two decimals, rounding half up. For example, price
	// 1.955 becomes 1.96 and stake 125.0 becomes 125.00.
	ord.setPrice(BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP));
	ord.setStake(BigDecimal.valueOf(sum).setScale(2, RoundingMode.HALF_UP));

	ord.setPolarity(new UnsignedByte(1));

	// The order is set not to be cancelled when the selection resets or when the market goes
	// in-running.
	ord.setCancelIfSelectionReset(false);
	ord.setCancelOnInRunning(false);

	ord.setWithdrawlRepriceOption(new UnsignedByte(1));

	// Scans every market sequence and every selection in the response, and the first selection
	// whose id equals selectionId is used.
	for (ReadOnlyServiceStub.BaseResponseSequence
		selections :
		    response
		    .getGetPricesResult()
		    .getBaseResponseSequence()) {
	    for (ReadOnlyServiceStub.SelectionTypeWithPrices
		    selection :
			selections
			.getMarketPrices()
			.getSelections()) {
		if (selection.getId() == selectionId) {
		    ord.setSelectionId(selectionId);

		    // The expected reset count and withdrawal sequence number are copied from the fetched
		    // prices, tying the order to the market state that getPrices saw.
		    ord.setExpectedSelectionResetCount(new UnsignedByte(
			    selection.getResetCount()));
		    ord.setExpectedWithdrawalSequenceNumber(
			    new UnsignedByte(
				    selections.getMarketPrices()
				    .getWithdrawalSequenceNumber()));
		    return ord;
		}
	    }
	}
	return null;
    }

    /**
     * Stores the available funds from the secure service in accInfo. It sends the header set by
     * login and does not take the BET lock; on a RemoteException it only logs, and the previous
     * sum is kept.
     */
    @Override
    public void retrieveAccount() {
	this.logger.info("Initiate " + NAME + " retrieveAccount procedure");
	SecureServiceStub.GetAccountBalances getAccountBalances = new
		SecureServiceStub.GetAccountBalances();
	SecureServiceStub.GetAccountBalancesRequest request =
		new SecureServiceStub.GetAccountBalancesRequest();
	getAccountBalances.setGetAccountBalancesRequest(request);

	SecureServiceStub.GetAccountBalancesResponseE response = null;
	try {
	    response =
		    clientStub.getAccountBalances(getAccountBalances, this.header);
	    accInfo.setSum(response.getGetAccountBalancesResult()
		    .getAvailableFunds().doubleValue());
	} catch (RemoteException e) {
	    this.logger.error(
		    "Problem occured retrieving account information! " +
			    e.getMessage());
	}
    }

    @Override
    public ParseMethod getParseMethod() {
	return this.bqParser;
    }

    /**
     * Always returns true: no remote call is made here, and login only prepares the headers that
     * later calls send. The headers are built on the first login and then reused, so credentials
     * passed in later calls are ignored while the count stays above zero.
     */
    @Override
    public boolean login(String username, String password) {
	this.logger.info("Initiate " + NAME + " login procedure for username " + username);
	synchronized (BET) {
	    // Both headers carry the same version, 2, and the same language code, en.
	    BigDecimal version = new BigDecimal(2);
	    String langCode = "en";
	    if (this.header == null) {
		this.header =
			new SecureServiceStub.ExternalApiHeaderE();
		SecureServiceStub.ExternalApiHeader apiHeader =
			new SecureServiceStub.ExternalApiHeader();

		apiHeader.setLanguageCode(langCode);
		apiHeader.setVersion(version);
		apiHeader.setUsername(username);
		apiHeader.setPassword(password);
		apiHeader.setApplicationIdentifier("");
		this.header.setExternalApiHeader(apiHeader);
	    }

	    if (this.readOnlyHeader == null) {
		this.readOnlyHeader =
			new ReadOnlyServiceStub.ExternalApiHeaderE();
		ReadOnlyServiceStub.ExternalApiHeader rHeader =
			new ReadOnlyServiceStub.ExternalApiHeader();

		rHeader.setLanguageCode(langCode);
		rHeader.setVersion(version);
		rHeader.setUsername(username);
		rHeader.setPassword(password);
		rHeader.setApplicationIdentifier("");
		this.readOnlyHeader.setExternalApiHeader(rHeader);
	    }
	    // Incremented on every call, including calls that reuse the existing headers, because
	    // logout relies on this count.
	    this.loginsExecuted++;
	}
	return true;
    }

    /**
     * Uses the credentials held by Exchanger.
     */
    @Override
    public boolean login() {
	return login(this.userName, this.password);
    }

    /**
     * For example, two logins followed by one logout keep the headers, and a second logout clears
     * them. The method returns true in every case.
     */
    @Override
    public boolean logout() {
	this.logger.info("Initiate " + NAME + " logout procedure");
	synchronized (BET) {
	    this.loginsExecuted--;
	    if (this.loginsExecuted == 0) {
		this.header = null;
		this.readOnlyHeader = null;
	    }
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
	LogManager.killBetdaqLogger();
    }

    @Override
    public String toString() {
	return this.getName();
    }

    /**
     * Checks whether the market's total matched amount reaches the BET value for the SIGN on the
     * MATCH taken from parameters. The price request sits inside its own login/logout pair, so a
     * session that is already open keeps its headers afterwards.
     */
    @Override
    public boolean checkAmountForMatch(Map<String, Object> parameters) {
	Match match = (Match) parameters.get("MATCH");
	MatchAddon bdMatch = match.getAddonForExchanger(this.getName());
	login();

	ReadOnlyServiceStub.GetPricesResponseE response =
		getPrices(bdMatch.getMarketId());
	if (response == null) {
	    logout();
	    return false;
	}
	// Stays 0 when the sign is none of the three cases handled below.
	long selectionId = 0;

	MatchSigns sign = (MatchSigns) parameters.get("SIGN");

	switch (sign) {
	case FIRST:
	    selectionId = bdMatch.getFirstSelectionId();
	    break;
	case DRAW:
	    selectionId = bdMatch.getDrawSelectionId();
	    break;
	case SECOND:
	    selectionId = bdMatch.getSecondSelectionId();
	    break;
	}

	for (ReadOnlyServiceStub.BaseResponseSequence
		selections :
		    response
		    .getGetPricesResult()
		    .getBaseResponseSequence()) {
	    for (ReadOnlyServiceStub.SelectionTypeWithPrices
		    selection :
			selections
			.getMarketPrices()
			.getSelections()) {
		if (selection.getId() == selectionId) {
		    // The comparison uses the market-level matched amount, not a figure for the selection;
		    // for example, matched 250.00 against BET 200.0 gives true.
		    BigDecimal matched =
			    selections.getMarketPrices().getTotalMatchedAmount();
		    double bet = (Double) parameters.get("BET");
		    // logout runs before the comparison, so each exit path balances the earlier login
		    // exactly once.
		    logout();
		    if (matched.compareTo(BigDecimal.valueOf(bet)) >= 0) {
			return true;
		    }
		    return false;
		}
	    }
	}
	logout();
	return false;
    }

}
