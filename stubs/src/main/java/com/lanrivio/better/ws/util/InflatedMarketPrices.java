// Stand-in for the Betfair API client kit's market prices: one runner per selection with its
// matched amount.
package com.lanrivio.better.ws.util;

import java.util.ArrayList;
import java.util.List;

public class InflatedMarketPrices {

	private final List<InflatedRunner> runners = new ArrayList<InflatedRunner>();

	public List<InflatedRunner> getRunners() {
		return runners;
	}

	public static class InflatedRunner {
		private final int selectionId;
		private final double totalAmountMatched;

		public InflatedRunner(int selectionId, double totalAmountMatched) {
			this.selectionId = selectionId;
			this.totalAmountMatched = totalAmountMatched;
		}

		public int getSelectionId() {
			return selectionId;
		}

		public double getTotalAmountMatched() {
			return totalAmountMatched;
		}
	}
}
