package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the Betliner web site: the league pages /betex/football/<League>_<Country> with the
 * Betliner markets of the data, one line per item, and the logout page. A league without markets
 * gives a page with no match.
 */
public class BetlinerPages implements HttpHandler {

	private static final String LEAGUE_PATH = "/betex/football/";

	private final ExchangeData data;

	public BetlinerPages(ExchangeData data) {
		this.data = data;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/betex/page_client_logout")) {
			StandInWeb.reply(exchange, 200, "Logged out");
		} else if (path.startsWith(LEAGUE_PATH) && path.indexOf('_') > 0) {
			String[] league = path.substring(LEAGUE_PATH.length()).split("_", 2);
			StandInWeb.reply(exchange, 200, leaguePage(league[0], league[1]));
		} else {
			StandInWeb.reply(exchange, 404, "Not found");
		}
	}

	/** Per match: header, start in GMT, back rows (first, draw, second), then the lay rows. */
	private String leaguePage(String league, String country) {
		SimpleDateFormat start = new SimpleDateFormat("EEE dd MMM HH:mm", Locale.ENGLISH);
		start.setTimeZone(TimeZone.getTimeZone("GMT"));
		StringBuilder page = new StringBuilder("SOCCER " + league + " " + country + " [Offers]\n");
		for (ExchangeData.Market m : data.markets("Betliner", league, country)) {
			page.append("*" + m.selections.get(0).name + " v " + m.selections.get(2).name + " [Offers]*\n");
			page.append("*Match odds* " + start.format(new Date(m.start)) + " GMT\n");
			for (ExchangeData.Selection s : m.selections) {
				page.append(s.name + " back " + s.price + " " + s.offered + "\n");
			}
			for (ExchangeData.Selection s : m.selections) {
				page.append(s.name + " lay\n");
			}
		}
		return page.append("Registration\n").toString();
	}
}
