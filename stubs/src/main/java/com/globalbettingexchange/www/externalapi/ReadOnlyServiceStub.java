// Stand-in for the Betdaq read-only service client stub (market prices): the request and response
// types the Betdaq exchanger uses, answered from the stand-in exchange data.
package com.globalbettingexchange.www.externalapi;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.apache.axis2.AxisFault;

import standin.ExchangeData;

public class ReadOnlyServiceStub {

	/**
	 * The endpoint is ignored and nothing is sent over the network, whereas the Axis2-generated
	 * client sends each call to that address.
	 */
	public ReadOnlyServiceStub(String endpoint) throws AxisFault {
	}

	/** One sequence per known market asked for; unknown markets are left out. */
	public GetPricesResponseE getPrices(GetPrices request, ExternalApiHeaderE header) throws RemoteException {
		SecureServiceStub.account(header);
		List<BaseResponseSequence> found = new ArrayList<BaseResponseSequence>();
		for (GetPricesRequestSequence seq : request.request.sequences) {
			ExchangeData.Market market = ExchangeData.get().market("Betdaq", seq.marketIds);
			if (market != null) {
				found.add(new BaseResponseSequence(new MarketTypeWithPrices(market)));
			}
		}
		return new GetPricesResponseE(found.toArray(new BaseResponseSequence[0]));
	}

	public static class ExternalApiHeaderE extends SecureServiceStub.ExternalApiHeaderE {
	}

	public static class ExternalApiHeader extends SecureServiceStub.ExternalApiHeader {
	}

	public static class GetPricesRequestSequence {
		private long marketIds;

		public void setMarketIds(long marketIds) {
			this.marketIds = marketIds;
		}
	}

	public static class GetPricesRequest {
		private GetPricesRequestSequence[] sequences;
		private BigDecimal thresholdAmount;
		private boolean wantVirtualSelections;

		public void setGetPricesRequestSequence(GetPricesRequestSequence[] sequences) {
			this.sequences = sequences;
		}

		public void setThresholdAmount(BigDecimal thresholdAmount) {
			this.thresholdAmount = thresholdAmount;
		}

		public void setWantVirtualSelections(boolean wantVirtualSelections) {
			this.wantVirtualSelections = wantVirtualSelections;
		}
	}

	public static class GetPrices {
		private GetPricesRequest request;

		public void setGetPricesRequest(GetPricesRequest request) {
			this.request = request;
		}
	}

	public static class GetPricesResponseE {
		private final GetPricesResponse result;

		GetPricesResponseE(BaseResponseSequence[] sequences) {
			this.result = new GetPricesResponse(sequences);
		}

		public GetPricesResponse getGetPricesResult() {
			return result;
		}
	}

	public static class GetPricesResponse {
		private final BaseResponseSequence[] sequences;

		GetPricesResponse(BaseResponseSequence[] sequences) {
			this.sequences = sequences;
		}

		public BaseResponseSequence[] getBaseResponseSequence() {
			return sequences;
		}
	}

	public static class BaseResponseSequence {
		private final MarketTypeWithPrices marketPrices;

		BaseResponseSequence(MarketTypeWithPrices marketPrices) {
			this.marketPrices = marketPrices;
		}

		public MarketTypeWithPrices getMarketPrices() {
			return marketPrices;
		}
	}

	public static class MarketTypeWithPrices {
		private final SelectionTypeWithPrices[] selections;
		private final int withdrawalSequenceNumber;
		private final BigDecimal totalMatchedAmount;

		MarketTypeWithPrices(ExchangeData.Market market) {
			selections = new SelectionTypeWithPrices[market.selections.size()];
			for (int i = 0; i < selections.length; i++) {
				selections[i] = new SelectionTypeWithPrices(market.selections.get(i));
			}
			withdrawalSequenceNumber = market.withdrawalSequence;
			totalMatchedAmount = BigDecimal.valueOf(market.totalMatched());
		}

		public SelectionTypeWithPrices[] getSelections() {
			return selections;
		}

		public int getWithdrawalSequenceNumber() {
			return withdrawalSequenceNumber;
		}

		public BigDecimal getTotalMatchedAmount() {
			return totalMatchedAmount;
		}
	}

	/**
	 * A selection here carries only its id and reset count, with no back or lay prices, unlike the
	 * real service's selection type, which lists them.
	 */
	public static class SelectionTypeWithPrices {
		private final long id;
		private final int resetCount;

		SelectionTypeWithPrices(ExchangeData.Selection selection) {
			id = selection.id;
			resetCount = selection.resetCount;
		}

		public long getId() {
			return id;
		}

		public int getResetCount() {
			return resetCount;
		}
	}
}
