package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stand-in for Betfair's football league pages, /exchange/football/<League>_<Country>: one line
 * holding the league's "Match Odds" markets, their runners and their best back offers.
 */
public class BetfairPages implements HttpHandler {

	/** Runner ids of the first team, draw and second team: the parser reads runners in id order as 1, 2, X. */
	private static final int[] RUNNER_IDS = {1, 3, 2};

	private final ExchangeData data;

	public BetfairPages(ExchangeData data) {
		this.data = data;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String[] league = path.substring(path.lastIndexOf('/') + 1).split("_");
		if (league.length != 2) {
			StandInWeb.reply(exchange, 404, "Not found");
			return;
		}
		StringBuilder markets = new StringBuilder();
		StringBuilder runners = new StringBuilder();
		StringBuilder prices = new StringBuilder();
		for (ExchangeData.Market m : data.markets("Betfair", league[0], league[1])) {
			markets.append(markets.length() > 0 ? "," : "").append("{\"id\":").append(m.id)
					.append(",\"name\":\"Match Odds\",\"date\":").append(m.start).append("}");
			for (int i = 0; i < m.selections.size(); i++) {
				ExchangeData.Selection s = m.selections.get(i);
				runners.append(runners.length() > 0 ? "," : "").append("{\"marketId\":").append(m.id)
						.append(",\"runnerId\":\"").append(RUNNER_IDS[i]).append("\",\"name\":\"").append(s.name)
						.append("\",\"selectionId\":\"").append(s.id).append("\"}");
				prices.append(prices.length() > 0 ? "," : "").append("{\"bestBacks\":[{\"price\":").append(s.price)
						.append(",\"size\":").append(s.offered).append("}],\"bestLays\":[{\"price\":0,\"size\":0}]")
						.append(",\"marketId\":").append(m.id).append(",\"runnerId\":").append(RUNNER_IDS[i]).append("}");
			}
		}
		StandInWeb.reply(exchange, 200, "{\"markets\":[" + markets + "],\"runners\":[" + runners
				+ "],\"primarySelectionIds\":[],\"runnerprices\":[" + prices + "],\"layoutTemplateList\":[]}");
	}
}
