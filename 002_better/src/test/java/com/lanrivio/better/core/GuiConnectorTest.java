/*
 * Moves the real save files aside, saves settings and matches through GuiConnector, then reads
 * them back with its private load methods by reflection. The results are swapped into its private
 * static fields, giving the state after a restart, and finally the fields, the Username and the
 * files are put back. The second test loads GuiConnector again in a class loader of its own after
 * writing an unreadable settings file, so that its static initialization reads that file.
 */
package com.lanrivio.better.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivio.better.gui.ConfigPanel;
import com.lanrivio.better.gui.ExchangerPanel;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Saving the settings and the bet matches, and reading them back as a restart would. */
public class GuiConnectorTest {

	/** Sets a private static field of GuiConnector; gives its old value. */
	private static Object swap(String field, Object value) throws Exception {
		// setAccessible allows writing a private field; the null target in get and set is right
		// for a static field.
		Field stored = GuiConnector.class.getDeclaredField(field);
		stored.setAccessible(true);
		Object old = stored.get(null);
		stored.set(null, value);
		return old;
	}

	/** What the private load method reads from the file, as a restart would. */
	private static Object load(String method) throws Exception {
		Method load = GuiConnector.class.getDeclaredMethod(method);
		load.setAccessible(true);
		return load.invoke(null);
	}

	@Test
	public void settingsAndFutureMatchesComeBackAfterARestart() throws Exception {
		File config = new File(GuiConnector.SERIALIZATION_FILE_NAME);
		File matches = new File(GuiConnector.SERIALIZATION_MATCHES_FILE_NAME);
		File keptConfig = new File(config.getPath() + ".kept");
		File keptMatches = new File(matches.getPath() + ".kept");
		// Renamed so the existing save files are neither overwritten nor deleted; the finally
		// block renames them back.
		config.renameTo(keptConfig);
		matches.renameTo(keptMatches);
		Object oldParams = null;
		Object oldMatches = null;
		String user = null;
		try {
			// put gives the previous Username, kept so the finally block can put it back.
			user = GuiConnector.getParams("Betfair").put("Username", "demo_user");
			ExchangerPanel betfair = new ExchangerPanel("Betfair");
			GuiConnector.addGuiConfig("Betfair", betfair);
			GuiConnector.setExchanger("Betfair", betfair);
			// One match started a second ago and one starts in an hour; only the future one should
			// survive the reload.
			long now = System.currentTimeMillis();
			GuiConnector.addMatchInfo("Betfair", "Gone_Match", 10, 5, now - 1000);
			GuiConnector.addMatchInfo("Betfair", "Next_Match", 10, 5, now + 3600000);
			GuiConnector.serializeParams();
			GuiConnector.serializeMatchInfo();

			// The loaded maps replace the live ones; the old ones are kept for the finally block.
			oldParams = swap("deserializedParams", load("deserializeParams"));
			oldMatches = swap("matches", load("deserializeMatchInfo"));
			assertEquals("demo_user", new ConfigPanel("Betfair").getParameters().get("Username"));
			ExchangerPanel reopened = new ExchangerPanel("Betfair");
			// The 10 and 5 given show as 5.0 and then their sum 15.0, in the format
			// ExchangerPanel.addMatch writes.
			String row = "Next_Match  \u20ac5.0/\u20ac15.0";
			assertTrue(reopened.getMatches().contains(row));
			SwingUtilities.invokeAndWait(() -> { });
			// The panel registered before the saves gets its rows through invokeLater, so the
			// empty invokeAndWait lets them arrive first.
			assertTrue(betfair.getMatches().contains(row));
			// The match that had already started is dropped when loading.
			assertFalse(GuiConnector.getMatches("Betfair").containsKey("Gone_Match"));
		} finally {
			// A non-null oldMatches means both swaps ran, so both are reverted.
			if (oldMatches != null) {
				swap("deserializedParams", oldParams);
				swap("matches", oldMatches);
			}
			// Puts the earlier value back, even when it was null.
			GuiConnector.getParams("Betfair").put("Username", user);
			config.delete();
			matches.delete();
			keptConfig.renameTo(config);
			keptMatches.renameTo(matches);
		}
	}

	@Test
	public void aCorruptSettingsFileGivesTheDefaultsAtTheFirstLoad() throws Exception {
		File config = new File(GuiConnector.SERIALIZATION_FILE_NAME);
		File keptConfig = new File(config.getPath() + ".kept");
		config.renameTo(keptConfig);
		List<URL> classPath = new ArrayList<URL>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			classPath.add(new File(entry).toURI().toURL());
		}
		// a loader of its own, so that GuiConnector is initialized afresh, as at a start
		try (URLClassLoader start = new URLClassLoader(classPath.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
			// Written before the class is loaded and initialized on the next line.
			Files.write(config.toPath(), "not serialized".getBytes());
			Method getParams = Class.forName(GuiConnector.class.getName(), true, start).getMethod("getParams", String.class);
			// The unreadable file gives the defaults, where the Username is "".
			assertEquals("", ((Map<?, ?>) getParams.invoke(null, "Betfair")).get("Username"));
		} finally {
			config.delete();
			keptConfig.renameTo(config);
		}
	}
}
