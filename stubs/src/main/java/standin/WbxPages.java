package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the WBX web site: the event tree (TreeGetJS.ashx) and market data
 * (MarketDataJS.ashx) of the WBX markets in the data, login with a WBXSID session cookie, the
 * balance page, order placing and logout. Event ids carry their kind and names (c.Country,
 * l.League.Country, d.League.Country.yyyyMMdd, e.MarketId), so no tree is kept.
 */
public class WbxPages implements HttpHandler {

	private static final String ROOT = "00000000-0000-0000-0000-000000000000";

	private final ExchangeData data;
	private final Map<String, ExchangeData.Account> sessions = new ConcurrentHashMap<String, ExchangeData.Account>();

	public WbxPages(ExchangeData data) {
		this.data = data;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		if (path.equals("/TreeGetJS.ashx")) {
			StandInWeb.reply(exchange, 200, tree(query.get("EventID")));
		} else if (path.equals("/MarketDataJS.ashx")) {
			String page = marketData(query.get("marketID"));
			StandInWeb.reply(exchange, page == null ? 404 : 200, page == null ? "No such market" : page);
		} else if (path.equals("/Login.ashx")) {
			Map<String, String> fields = form(body(exchange));
			ExchangeData.Account account = data.account("WBX", fields.get("txtLogin"), fields.get("txtPassword"));
			if (account != null) {
				String id = UUID.randomUUID().toString();
				sessions.put(id, account);
				exchange.getResponseHeaders().add("Set-Cookie", "WBXSID=" + id + "; Path=/");
			}
			StandInWeb.reply(exchange, 200, account != null ? "Logged in" : "Login failed");
		} else if (path.equals("/MemberAccountBalance.ashx")) {
			ExchangeData.Account account = sessions.get(sessionId(exchange));
			if (account == null) {
				StandInWeb.reply(exchange, 403, "Not logged in");
			} else {
				StandInWeb.reply(exchange, 200, "<div>Available: &euro;" + String.format(Locale.ROOT, "%.2f", account.getBalance())
						+ "</div><div>Member: " + account.user + "</div>");
			}
		} else if (path.equals("/OrdersAddJS.ashx")) {
			ExchangeData.Account account = sessions.get(sessionId(exchange));
			if (account == null) {
				StandInWeb.reply(exchange, 403, "Not logged in");
			} else {
				String refusal = order(account, form(body(exchange)));
				StandInWeb.reply(exchange, refusal == null ? 200 : 400, refusal == null ? "Order placed" : refusal);
			}
		} else if (path.equals("/Logout.ashx")) {
			sessions.remove(sessionId(exchange));
			StandInWeb.reply(exchange, 200, "Logged out");
		} else if (path.startsWith("/football/")) {
			// the league urls of the configuration; the parser reads the tree instead
			StandInWeb.reply(exchange, 200, "");
		} else {
			StandInWeb.reply(exchange, 404, "Not found");
		}
	}

	/** The children of an event as receiveEMData("parent",[["id","name"],...]). */
	private String tree(String id) {
		Map<String, String> children = new LinkedHashMap<String, String>();
		for (ExchangeData.Market m : data.markets) {
			if (!m.exchange.equals("WBX")) {
				continue;
			}
			String league = "l." + m.league + "." + m.country;
			String day = "d." + m.league + "." + m.country + "." + format("yyyyMMdd", m.start);
			if (ROOT.equals(id)) {
				children.put("soccer", "Soccer");
			} else if ("soccer".equals(id)) {
				if (m.league.equals("ChampionsLeague") || m.league.equals("LeagueEurope")) {
					children.put(league, spaced(m.league));
				} else if (m.league.equals("WorldCup")) {
					children.put(league, spaced(m.league) + " 2010");
				} else {
					children.put("c." + m.country, m.country);
				}
			} else if (("c." + m.country).equals(id)) {
				children.put(league, spaced(m.league));
			} else if (league.equals(id)) {
				children.put(day, format("d MMMM yyyy", m.start));
			} else if (day.equals(id)) {
				children.put("e." + m.id, m.selections.get(0).name + " vs. " + m.selections.get(2).name);
			} else if (("e." + m.id).equals(id)) {
				children.put(String.valueOf(m.id), "Match Odds");
			}
		}
		StringBuilder page = new StringBuilder("receiveEMData(\"" + id + "\",[");
		for (Map.Entry<String, String> child : children.entrySet()) {
			page.append(page.charAt(page.length() - 1) == '[' ? "" : ",");
			page.append("[\"" + child.getKey() + "\",\"" + child.getValue() + "\"]");
		}
		return page.append("]);").toString();
	}

	/** The market's script block: start, timestamp, entrants (first, second, draw) and odds. */
	private String marketData(String marketId) {
		ExchangeData.Market m;
		try {
			m = data.market("WBX", Long.parseLong(marketId));
		} catch (NumberFormatException e) {
			m = null;
		}
		if (m == null) {
			return null;
		}
		ExchangeData.Selection[] entrants = { m.selections.get(0), m.selections.get(2), m.selections.get(1) };
		StringBuilder page = new StringBuilder("<script language='javascript'>\n");
		page.append("htMarketData[\"yourStart\"]=\"" + format("yyyy-MM-dd'T'HH:mm:ss.SSS'+00:00'", m.start) + "\";\n");
		page.append("htMarketData[\"timestamp\"]=\"" + System.currentTimeMillis() + "\";\n");
		for (ExchangeData.Selection s : entrants) {
			page.append("htEntrantData[\"" + s.id + "\"]=\"" + s.name + "\";\n");
		}
		for (ExchangeData.Selection s : entrants) {
			page.append("htNewOdds[\"" + s.id + "\"]=[\"" + s.price + "\",\"" + s.offered + "\"];\n");
		}
		return page.append("</script>").toString();
	}

	/** Places one back order; null when placed, else why not. */
	private String order(ExchangeData.Account account, Map<String, String> fields) {
		try {
			ExchangeData.Market m = data.market("WBX", Long.parseLong(fields.get("txtMarketID")));
			ExchangeData.Selection s = m == null ? null : m.selection(Long.parseLong(last(fields.get("txtEntrantIDs"))));
			if (s == null) {
				return "Unknown entrant";
			}
			if (Double.parseDouble(last(fields.get("txtOdds"))) > s.price) {
				return "Odds above the offered price";
			}
			return s.take(account, Double.parseDouble(last(fields.get("txtAmounts")))) ? null
					: "Amount above the offered amount or the balance";
		} catch (RuntimeException e) {
			return "Bad order";
		}
	}

	/** The value after the last '|' of a list field. */
	private static String last(String list) {
		return list.substring(list.lastIndexOf('|') + 1);
	}

	private static String sessionId(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";\\s*")) {
				if (cookie.startsWith("WBXSID=")) {
					return cookie.substring("WBXSID=".length());
				}
			}
		}
		return "";
	}

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Decodes name=value pairs of a query or form body. */
	static Map<String, String> form(String encoded) {
		Map<String, String> fields = new HashMap<String, String>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return fields;
	}

	private static String spaced(String name) {
		return name.replaceAll("(?<=.)([A-Z])", " $1");
	}

	private static String format(String pattern, long time) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(time));
	}
}
