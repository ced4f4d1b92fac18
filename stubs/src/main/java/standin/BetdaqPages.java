package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Betdaq's web pages: the league pages (any other path, one line), the menu
 * MenuData.aspx?ParentId=<id> and the match odds PPCssMarkets.aspx?eId=<id>. The menu lists Soccer
 * (id 10) under the root (id 1), under Soccer the special country of each league line of
 * configuration/betdaq_conf.txt (id 100 + its index) and under a country the special names of its
 * leagues (id 200 + index); PPCssMarkets answers either id of a league with that league's markets.
 */
public class BetdaqPages implements HttpHandler {

	private static final Pattern CONF_LINE = Pattern.compile(
			"<name>(.*)</name><country>(.*)</country><specialName>(.*)</specialName><specialCountry>(.*)</specialCountry>");

	private final ExchangeData data;

	public BetdaqPages(ExchangeData data) {
		this.data = data;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String id = query == null ? "" : query.replaceFirst("^[^=]*=([^&]*).*$", "$1");
		StringBuilder page = new StringBuilder();
		List<String[]> leagues = leagues();
		if (path.endsWith("/MenuData.aspx")) {
			if (id.equals("1")) {
				page.append(classifier(10, "Soccer"));
			}
			for (int i = 0; i < leagues.size(); i++) {
				if (id.equals("10")) {
					page.append(classifier(100 + i, leagues.get(i)[3]));
				} else if (id.matches("1\\d\\d") && leagues.get(Integer.parseInt(id) - 100)[3].equals(leagues.get(i)[3])) {
					page.append(classifier(200 + i, leagues.get(i)[2]));
				}
			}
		} else if (path.endsWith("/PPCssMarkets.aspx")) {
			String[] league = leagues.get(Integer.parseInt(id) % 100);
			SimpleDateFormat date = new SimpleDateFormat("MM-dd-yyyy HH:mm");
			for (ExchangeData.Market m : data.markets("Betdaq", league[0], league[1])) {
				page.append("mkt:{sT:'").append(date.format(new Date(m.start))).append("',sel:[");
				for (ExchangeData.Selection s : m.selections) {
					page.append(s == m.selections.get(0) ? "" : ",").append("{fSO:[{dP:").append(s.price)
							.append(",rA:").append(s.offered).append("}],isBBS:0,mId:").append(m.id)
							.append(",sId:").append(s.id).append(",sN:'").append(s.name).append("'}");
				}
				page.append("],sc:{wSN:").append(m.withdrawalSequence).append("}}\n");
			}
		} else {
			page.append(path);
		}
		StandInWeb.reply(exchange, 200, page.toString());
	}

	private static String classifier(int id, String name) {
		return "<EventClassifier><Id>" + id + "</Id><Name><![CDATA[" + name + "]]></Name></EventClassifier>\n";
	}

	/** Each Betdaq league of the configuration: name, country, special name, special country. */
	private static List<String[]> leagues() throws IOException {
		List<String[]> leagues = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get("configuration", "betdaq_conf.txt"))) {
			Matcher m = CONF_LINE.matcher(line);
			if (m.find()) {
				leagues.add(new String[] {m.group(1), m.group(2), m.group(3), m.group(4)});
			}
		}
		return leagues;
	}
}
