// Stand-in for the Betdaq secure service client stub (account balances, order placement): the
// request and response types the Betdaq exchanger uses, answered from the stand-in exchange data.
package com.globalbettingexchange.www.externalapi;

import java.math.BigDecimal;
import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;
import org.apache.axis2.databinding.types.UnsignedByte;

import standin.ExchangeData;

public class SecureServiceStub {

	/**
	 * The endpoint is ignored and no request leaves the process, whereas the Axis2-generated
	 * client sends each call to that address.
	 */
	public SecureServiceStub(String endpoint) throws AxisFault {
	}

	/** The Betdaq account the header's username and password name; faults when there is none. */
	static ExchangeData.Account account(ExternalApiHeaderE header) throws AxisFault {
		ExternalApiHeader h = header == null ? null : header.header;
		ExchangeData.Account account = h == null ? null
				: ExchangeData.get().account("Betdaq", h.username, h.password);
		if (account == null) {
			throw new AxisFault("Invalid username or password");
		}
		return account;
	}

	public GetAccountBalancesResponseE getAccountBalances(GetAccountBalances request, ExternalApiHeaderE header)
			throws RemoteException {
		// Only the available funds are returned, while the real balances response also reports the
		// balance, exposure and credit.
		return new GetAccountBalancesResponseE(BigDecimal.valueOf(account(header).getBalance()));
	}

	/** Code 0 when every order is placed; otherwise the code and description of the first failure. */
	public PlaceOrdersNoReceiptResponseE placeOrdersNoReceipt(PlaceOrdersNoReceipt request, ExternalApiHeaderE header)
			throws RemoteException {
		ExchangeData.Account account = account(header);
		// Every order is treated as a back bet of its stake, and the polarity is never read,
		// whereas the real service lays on the lay polarity. Orders before a failing one also stay
		// placed whatever the all-or-nothing flag says, whereas the real service places none of
		// them when that flag is set and one fails.
		for (SimpleOrderRequest order : request.request.orders.order) {
			ExchangeData.Selection selection = null;
			for (ExchangeData.Market m : ExchangeData.get().markets) {
				if (m.exchange.equals("Betdaq") && order != null && m.selection(order.selectionId) != null) {
					selection = m.selection(order.selectionId);
				}
			}
			if (selection == null) {
				return new PlaceOrdersNoReceiptResponseE(1, "Selection not found");
			}
			if (order.price.doubleValue() > selection.price) {
				return new PlaceOrdersNoReceiptResponseE(2, "Price not available");
			}
			if (!selection.take(account, order.stake.doubleValue())) {
				return new PlaceOrdersNoReceiptResponseE(3, "Stake above the offered amount or the funds");
			}
		}
		return new PlaceOrdersNoReceiptResponseE(0, "Orders placed");
	}

	public static class ExternalApiHeaderE {
		private ExternalApiHeader header;

		public void setExternalApiHeader(ExternalApiHeader header) {
			this.header = header;
		}
	}

	public static class ExternalApiHeader {
		private String languageCode;
		private BigDecimal version;
		private String username;
		private String password;
		private String applicationIdentifier;

		public void setLanguageCode(String languageCode) {
			this.languageCode = languageCode;
		}

		public void setVersion(BigDecimal version) {
			this.version = version;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setApplicationIdentifier(String applicationIdentifier) {
			this.applicationIdentifier = applicationIdentifier;
		}
	}

	public static class SimpleOrderRequest {
		private long selectionId;
		private BigDecimal price;
		private BigDecimal stake;
		private UnsignedByte polarity;
		private boolean cancelIfSelectionReset;
		private boolean cancelOnInRunning;
		private UnsignedByte withdrawlRepriceOption;
		private UnsignedByte expectedSelectionResetCount;
		private UnsignedByte expectedWithdrawalSequenceNumber;

		public void setSelectionId(long selectionId) {
			this.selectionId = selectionId;
		}

		public void setPrice(BigDecimal price) {
			this.price = price;
		}

		public void setStake(BigDecimal stake) {
			this.stake = stake;
		}

		public void setPolarity(UnsignedByte polarity) {
			this.polarity = polarity;
		}

		public void setCancelIfSelectionReset(boolean cancelIfSelectionReset) {
			this.cancelIfSelectionReset = cancelIfSelectionReset;
		}

		public void setCancelOnInRunning(boolean cancelOnInRunning) {
			this.cancelOnInRunning = cancelOnInRunning;
		}

		public void setWithdrawlRepriceOption(UnsignedByte withdrawlRepriceOption) {
			this.withdrawlRepriceOption = withdrawlRepriceOption;
		}

		public void setExpectedSelectionResetCount(UnsignedByte expectedSelectionResetCount) {
			this.expectedSelectionResetCount = expectedSelectionResetCount;
		}

		public void setExpectedWithdrawalSequenceNumber(UnsignedByte expectedWithdrawalSequenceNumber) {
			this.expectedWithdrawalSequenceNumber = expectedWithdrawalSequenceNumber;
		}
	}

	public static class Orders_type1 {
		private SimpleOrderRequest[] order;

		public void setOrder(SimpleOrderRequest[] order) {
			this.order = order;
		}
	}

	public static class PlaceOrdersNoReceiptRequest {
		private Orders_type1 orders;
		private boolean wantAllOrNothingBehaviour;

		public void setOrders(Orders_type1 orders) {
			this.orders = orders;
		}

		public void setWantAllOrNothingBehaviour(boolean wantAllOrNothingBehaviour) {
			this.wantAllOrNothingBehaviour = wantAllOrNothingBehaviour;
		}
	}

	public static class PlaceOrdersNoReceipt {
		private PlaceOrdersNoReceiptRequest request;

		public void setPlaceOrdersNoReceiptRequest(PlaceOrdersNoReceiptRequest request) {
			this.request = request;
		}
	}

	public static class PlaceOrdersNoReceiptResponseE {
		private final PlaceOrdersNoReceiptResponse result;

		PlaceOrdersNoReceiptResponseE(int code, String description) {
			this.result = new PlaceOrdersNoReceiptResponse(new ReturnStatus(code, description));
		}

		public PlaceOrdersNoReceiptResponse getPlaceOrdersNoReceiptResult() {
			return result;
		}
	}

	public static class PlaceOrdersNoReceiptResponse {
		private final ReturnStatus returnStatus;

		PlaceOrdersNoReceiptResponse(ReturnStatus returnStatus) {
			this.returnStatus = returnStatus;
		}

		public ReturnStatus getReturnStatus() {
			return returnStatus;
		}
	}

	public static class ReturnStatus {
		private final int code;
		private final String description;

		ReturnStatus(int code, String description) {
			this.code = code;
			this.description = description;
		}

		public int getCode() {
			return code;
		}

		public String getDescription() {
			return description;
		}
	}

	public static class GetAccountBalancesRequest {
	}

	public static class GetAccountBalances {
		private GetAccountBalancesRequest request;

		public void setGetAccountBalancesRequest(GetAccountBalancesRequest request) {
			this.request = request;
		}
	}

	public static class GetAccountBalancesResponseE {
		private final GetAccountBalancesResponse result;

		GetAccountBalancesResponseE(BigDecimal availableFunds) {
			this.result = new GetAccountBalancesResponse(availableFunds);
		}

		public GetAccountBalancesResponse getGetAccountBalancesResult() {
			return result;
		}
	}

	public static class GetAccountBalancesResponse {
		private final BigDecimal availableFunds;

		GetAccountBalancesResponse(BigDecimal availableFunds) {
			this.availableFunds = availableFunds;
		}

		public BigDecimal getAvailableFunds() {
			return availableFunds;
		}
	}
}
