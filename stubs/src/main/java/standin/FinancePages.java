package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stand-in for the finance page /finance?q=<FROM><TO> that the currency converter reads: the line
 * "1 FROM = r TO" for a ratio of the data, and no such line for any other pair.
 */
public class FinancePages implements HttpHandler {

	private final ExchangeData data;

	public FinancePages(ExchangeData data) {
		this.data = data;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String q = WbxPages.form(exchange.getRequestURI().getRawQuery()).get("q");
		if (!exchange.getRequestURI().getPath().equals("/finance") || q == null || q.length() != 6) {
			StandInWeb.reply(exchange, 404, "Not found");
			return;
		}
		String from = q.substring(0, 3);
		String to = q.substring(3);
		Double rate = data.rate(from, to);
		StandInWeb.reply(exchange, 200, rate == null ? "No ratio found" : "1 " + from + " = " + rate + " " + to);
	}
}
