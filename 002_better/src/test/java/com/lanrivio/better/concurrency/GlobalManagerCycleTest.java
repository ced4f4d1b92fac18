/*
 * Registers the same panels with GuiConnector as the main window does, sets the global settings
 * and gives all four exchangers a user and password. It then runs two GlobalManager cycles on the
 * test thread through run. After each cycle an empty invokeAndWait waits until the panel updates
 * queued with invokeLater have run. Balances read from ExchangeData before and after give the sum
 * each exchange took.
 */
package com.lanrivio.better.concurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrivio.better.core.GuiConnector;
import com.lanrivio.better.gui.ConfigPanel;
import com.lanrivio.better.gui.ExchangerPanel;
import com.lanrivio.better.models.Exchanger;
import com.lanrivio.better.models.GlobalConfig;
import com.lanrivio.better.models.exchangers.Betdaq;
import com.lanrivio.better.models.exchangers.Betfair;
import com.lanrivio.better.models.exchangers.Betliner;
import com.lanrivio.better.models.exchangers.WBX;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.ExchangeData;
import standin.StandInWeb;

/** Cycles against the stand-in: logins, search, the winner's three bets, the panels. */
public class GlobalManagerCycleTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandInWeb.start();
	}

	private static double balance(String exchange) {
		return ExchangeData.get().account(exchange, "demo_user", "demo_pass").getBalance();
	}

	@Test
	public void theWinnerIsBetAndTheSumsAndMatchReachThePanels() throws Exception {
		Map<String, ExchangerPanel> panels = new HashMap<String, ExchangerPanel>();
		GuiConnector.addGuiConfig("Global", new ConfigPanel("Global"));
		for (String name : new String[] {"Betfair", "Betdaq", "Betliner", "WBX"}) {
			panels.put(name, new ExchangerPanel(name));
			GuiConnector.addGuiConfig(name, panels.get(name));
			GuiConnector.setExchanger(name, panels.get(name));
		}
		// The instance from getInstance is also used in other tests, so each setting the cycle
		// reads is set here.
		GlobalConfig config = GlobalConfig.getInstance();
		config.setGlobalParameter("Global currency", "EUR");
		config.setGlobalParameter("Min Winning Percentage", "1");
		config.setGlobalParameter("Days for betting", "");
		config.setGlobalParameter("Max Stack value", "");

		Exchanger[] exchangers = {new Betfair(), new Betdaq(), new Betliner(), new WBX()};
		for (Exchanger exchanger : exchangers) {
			exchanger.setUserName("demo_user");
			exchanger.setPassword("demo_pass");
			// Betliner's configuration is never loaded, and its panel is checked below to show no
			// account text.
			if (!(exchanger instanceof Betliner)) {
				exchanger.loadConfiguration();
			}
		}
		// Balances taken before the cycle; the differences afterwards are the sums the orders
		// took.
		double betfair = balance("Betfair");
		double betdaq = balance("Betdaq");
		double wbx = balance("WBX");

		new GlobalManager(exchangers[0], exchangers[1], exchangers[2], exchangers[3]).run();
		// An empty task queued after the cycle's invokeLater updates; once it runs, those have run
		// too.
		SwingUtilities.invokeAndWait(() -> { });

		// first on Betfair (400 in EUR, sent in GBP), draw on Betdaq, second on WBX
		assertEquals(340.0, betfair - balance("Betfair"), 0.001);
		// The draw and the second sign took the same 243.9 each, on Betdaq and on WBX.
		assertEquals(243.9, betdaq - balance("Betdaq"), 0.001);
		assertEquals(243.9, wbx - balance("WBX"), 0.001);
		// Betdaq's panel shows the euro sign followed by its new balance.
		assertEquals("\u20ac" + balance("Betdaq"), panels.get("Betdaq").getAccInfo());
		assertEquals("", panels.get("Betliner").getAccInfo());
		for (String name : new String[] {"Betfair", "Betdaq", "WBX"}) {
			// Matches are kept under team1_team2 on each exchanger that took a bet.
			assertTrue(GuiConnector.getMatches(name).containsKey("Manchester United_Chelsea"));
		}

		// The orders took what the exchanges offered on that match, so the next cycle bets the
		// World Cup surebet instead of the same bets again.
		new GlobalManager(exchangers[0], exchangers[1], exchangers[2], exchangers[3]).run();
		SwingUtilities.invokeAndWait(() -> { });
		// The second cycle's winner is recorded under Betdaq as Brazil_Germany.
		assertTrue(GuiConnector.getMatches("Betdaq").containsKey("Brazil_Germany"));
	}
}
