package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the exchanges' web sites and the finance page: one server on 127.0.0.1, port 80
 * and, for https, port 443, that answers each host's pages from the stand-in data file. The
 * programs reach it through the hosts file and trust store of stubs/standin-env.sh.
 * Usage: StandInWeb [main class [arguments...]], with the data file in the system property
 * standin.data. Given a main class, it runs it in this JVM, so that the program's API stand-ins
 * and the pages keep one book, and the JVM ends with the program.
 */
public class StandInWeb {

	private static boolean started;

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			start();
			System.out.println("Stand-in web listening on 127.0.0.1:80 and :443");
			return;
		}
		// The server's threads take the daemon flag of the thread that starts it.
		FutureTask<Void> server = new FutureTask<Void>(() -> {
			start();
			return null;
		});
		Thread starter = new Thread(server);
		starter.setDaemon(true);
		starter.start();
		server.get();
		Class.forName(args[0]).getMethod("main", String[].class)
				.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
	}

	/** Starts the server once per JVM. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		ExchangeData data = ExchangeData.get();
		Map<String, HttpHandler> hosts = new HashMap<String, HttpHandler>();
		HttpHandler betfair = new BetfairPages(data);
		HttpHandler betdaq = new BetdaqPages(data);
		HttpHandler wbx = new WbxPages(data);
		hosts.put("www.betfair.com", betfair);
		hosts.put("www.betdaq.com", betdaq);
		hosts.put("betdaq.co.uk", betdaq);
		hosts.put("www.betdaq.co.uk", betdaq);
		hosts.put("www.betliner.com", new BetlinerPages(data));
		hosts.put("www.wbx.com", wbx);
		hosts.put("www.google.com", new FinancePages(data));
		HttpHandler byHost = exchange -> {
			String host = exchange.getRequestHeaders().getFirst("Host");
			HttpHandler handler = host == null ? null : hosts.get(host.replaceFirst(":\\d+$", ""));
			if (handler == null) {
				reply(exchange, 404, "No such host: " + host);
			} else {
				handler.handle(exchange);
			}
		};

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", byHost);
		http.start();

		String dir = System.getProperty("standin.dir", "stubs/target/standin");
		char[] pass = "changeit".toCharArray();
		KeyStore store = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(dir + "/standin.jks")) {
			store.load(in, pass);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", byHost);
		https.start();
		started = true;
	}

	/** Sends the body as UTF-8 text with the given status. */
	public static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
