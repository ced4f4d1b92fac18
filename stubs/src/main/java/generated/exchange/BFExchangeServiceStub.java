// Stand-in for the Betfair exchange service client stub: the bet request, bet result and account
// funds types the Betfair exchanger uses. The ExchangeAPI stand-in answers with them.
package generated.exchange;

public class BFExchangeServiceStub {

	/**
	 * Only B (back) exists here; the Betfair exchange API also defines L (lay).
	 */
	public enum BetTypeEnum { B }

	/**
	 * Only E (exchange) exists here; the Betfair exchange API also defines M and L for
	 * starting-price bets.
	 */
	public enum BetCategoryTypeEnum { E }

	public enum BetPersistenceTypeEnum { NONE }

	public static class PlaceBets {
		private BetTypeEnum betType;
		private BetCategoryTypeEnum betCategoryType;
		private BetPersistenceTypeEnum betPersistenceType;
		private int marketId;
		private int selectionId;
		private double price;
		private double size;
		private double bspLiability;

		public void setBetType(BetTypeEnum betType) {
			this.betType = betType;
		}

		public void setBetCategoryType(BetCategoryTypeEnum betCategoryType) {
			this.betCategoryType = betCategoryType;
		}

		public void setBetPersistenceType(BetPersistenceTypeEnum betPersistenceType) {
			this.betPersistenceType = betPersistenceType;
		}

		public int getMarketId() {
			return marketId;
		}

		public void setMarketId(int marketId) {
			this.marketId = marketId;
		}

		public int getSelectionId() {
			return selectionId;
		}

		public void setSelectionId(int selectionId) {
			this.selectionId = selectionId;
		}

		public double getPrice() {
			return price;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public double getSize() {
			return size;
		}

		public void setSize(double size) {
			this.size = size;
		}

		public void setBspLiability(double bspLiability) {
			this.bspLiability = bspLiability;
		}
	}

	public static class PlaceBetsResult {
		private final boolean success;

		public PlaceBetsResult(boolean success) {
			this.success = success;
		}

		public boolean getSuccess() {
			return success;
		}
	}

	public static class GetAccountFundsResp {
		private final double balance;
		private final double nextDiscount;

		public GetAccountFundsResp(double balance, double nextDiscount) {
			this.balance = balance;
			this.nextDiscount = nextDiscount;
		}

		public double getBalance() {
			return balance;
		}

		public double getNextDiscount() {
			return nextDiscount;
		}
	}
}
