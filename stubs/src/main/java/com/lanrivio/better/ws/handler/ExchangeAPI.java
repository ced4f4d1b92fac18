// Stand-in for the Betfair API client kit's exchange service (account funds, bet placement,
// market prices), answering from the stand-in exchange data.
package com.lanrivio.better.ws.handler;

import com.lanrivio.better.ws.util.APIContext;
import com.lanrivio.better.ws.util.InflatedMarketPrices;

import generated.exchange.BFExchangeServiceStub.GetAccountFundsResp;
import generated.exchange.BFExchangeServiceStub.PlaceBets;
import generated.exchange.BFExchangeServiceStub.PlaceBetsResult;
import standin.ExchangeData;

public class ExchangeAPI {

	public enum Exchange { UK }

	public static GetAccountFundsResp getAccountFunds(Exchange exchange, APIContext context) throws Exception {
		return new GetAccountFundsResp(context.getAccount().getBalance(), 0);
	}

	/**
	 * A bet succeeds on a known selection at no more than its price and offered amount, and takes
	 * the stake from both the balance and the offer.
	 */
	public static PlaceBetsResult[] placeBets(Exchange exchange, APIContext context, PlaceBets[] bets)
			throws Exception {
		ExchangeData.Account account = context.getAccount();
		PlaceBetsResult[] results = new PlaceBetsResult[bets.length];
		for (int i = 0; i < bets.length; i++) {
			ExchangeData.Market market = ExchangeData.get().market("Betfair", bets[i].getMarketId());
			ExchangeData.Selection selection = market == null ? null : market.selection(bets[i].getSelectionId());
			results[i] = new PlaceBetsResult(selection != null && bets[i].getPrice() <= selection.price
					&& selection.take(account, bets[i].getSize()));
		}
		return results;
	}

	public static InflatedMarketPrices getMarketPrices(Exchange exchange, APIContext context, int marketId)
			throws Exception {
		context.getAccount();
		ExchangeData.Market market = ExchangeData.get().market("Betfair", marketId);
		if (market == null) {
			throw new Exception("Unknown market " + marketId);
		}
		InflatedMarketPrices prices = new InflatedMarketPrices();
		for (ExchangeData.Selection s : market.selections) {
			prices.getRunners().add(new InflatedMarketPrices.InflatedRunner((int) s.id, s.matched));
		}
		return prices;
	}
}
