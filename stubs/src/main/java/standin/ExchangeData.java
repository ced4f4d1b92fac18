package standin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the exchanges' own books: accounts, currency ratios and markets, read from one
 * plain-text data file (stubs/exchange-data.txt, or the file the system property standin.data
 * names; the format is in the README). The API stand-ins and the stand-in web answer from it.
 */
public class ExchangeData {

	private static ExchangeData instance;

	public final List<Account> accounts = new ArrayList<Account>();
	public final List<String[]> rates = new ArrayList<String[]>();
	public final List<Market> markets = new ArrayList<Market>();

	public static synchronized ExchangeData get() {
		if (instance == null) {
			try {
				instance = new ExchangeData(System.getProperty("standin.data", "stubs/exchange-data.txt"));
			} catch (IOException e) {
				throw new RuntimeException("Cannot read the stand-in data file", e);
			}
		}
		return instance;
	}

	public ExchangeData(String file) throws IOException {
		long now = System.currentTimeMillis();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line;
			Market market = null;
			while ((line = reader.readLine()) != null) {
				String[] f = line.trim().split("\\s*\\|\\s*");
				if (f[0].equals("account")) {
					accounts.add(new Account(f[1], f[2], f[3], Double.parseDouble(f[4])));
				} else if (f[0].equals("rate")) {
					rates.add(f);
				} else if (f[0].equals("market")) {
					market = new Market(f[1], f[2], f[3], Long.parseLong(f[4]),
							now + (long) (Double.parseDouble(f[5]) * 3600000), Integer.parseInt(f[6]));
					markets.add(market);
				} else if (f[0].equals("selection")) {
					market.selections.add(new Selection(Long.parseLong(f[1]), f[2], Double.parseDouble(f[3]),
							Double.parseDouble(f[4]), Double.parseDouble(f[5]), Integer.parseInt(f[6])));
				}
			}
		} finally {
			reader.close();
		}
	}

	/** The account of that exchange with that user and password, or null. */
	public Account account(String exchange, String user, String password) {
		for (Account a : accounts) {
			if (a.exchange.equals(exchange) && a.user.equals(user) && a.password.equals(password)) {
				return a;
			}
		}
		return null;
	}

	/** The ratio of 1 from in to, or null when the data has none. */
	public Double rate(String from, String to) {
		for (String[] r : rates) {
			if (r[1].equals(from) && r[2].equals(to)) {
				return Double.valueOf(r[3]);
			}
		}
		return null;
	}

	/** The markets of that exchange for that league, in the file's order. */
	public List<Market> markets(String exchange, String league, String country) {
		List<Market> found = new ArrayList<Market>();
		for (Market m : markets) {
			if (m.exchange.equals(exchange) && m.league.equals(league) && m.country.equals(country)) {
				found.add(m);
			}
		}
		return found;
	}

	public Market market(String exchange, long id) {
		for (Market m : markets) {
			if (m.exchange.equals(exchange) && m.id == id) {
				return m;
			}
		}
		return null;
	}

	public static class Account {
		public final String exchange;
		public final String user;
		public final String password;
		private double balance;

		Account(String exchange, String user, String password, double balance) {
			this.exchange = exchange;
			this.user = user;
			this.password = password;
			this.balance = balance;
		}

		public synchronized double getBalance() {
			return balance;
		}

		/** Takes the stake off the balance; false, and nothing taken, when it is not covered. */
		public synchronized boolean debit(double stake) {
			if (stake <= 0 || stake > balance) {
				return false;
			}
			balance -= stake;
			return true;
		}
	}

	/** One match of one exchange: selections in the order first team, draw, second team. */
	public static class Market {
		public final String exchange;
		public final String league;
		public final String country;
		public final long id;
		public final long start;
		public final int withdrawalSequence;
		public final List<Selection> selections = new ArrayList<Selection>();

		Market(String exchange, String league, String country, long id, long start, int withdrawalSequence) {
			this.exchange = exchange;
			this.league = league;
			this.country = country;
			this.id = id;
			this.start = start;
			this.withdrawalSequence = withdrawalSequence;
		}

		public Selection selection(long id) {
			for (Selection s : selections) {
				if (s.id == id) {
					return s;
				}
			}
			return null;
		}

		public double totalMatched() {
			double total = 0;
			for (Selection s : selections) {
				total += s.matched;
			}
			return total;
		}
	}

	public static class Selection {
		public final long id;
		public final String name;
		public final double price;
		public volatile double offered;
		public volatile double matched;
		public final int resetCount;

		Selection(long id, String name, double price, double offered, double matched, int resetCount) {
			this.id = id;
			this.name = name;
			this.price = price;
			this.offered = offered;
			this.matched = matched;
			this.resetCount = resetCount;
		}

		/**
		 * Matches a back order: takes the stake out of the offered amount and the balance and adds
		 * it to the matched amount; false, and nothing taken, when either does not cover it.
		 */
		public synchronized boolean take(Account account, double stake) {
			if (stake > offered || !account.debit(stake)) {
				return false;
			}
			offered = Math.round((offered - stake) * 100) / 100d;
			matched = Math.round((matched + stake) * 100) / 100d;
			return true;
		}
	}
}
