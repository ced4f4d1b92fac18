/*
 * Starts the program and its background work. main only opens the window on the Swing event
 * thread. startThreads copies the GUI's global settings into GlobalConfig and sets up the
 * exchangers from their GUI settings. It loads their configuration and runs a Starter around a new
 * GlobalManager on its own thread. stopGlobalManagerThread later stops that manager through the
 * static field the two methods share.
 */
package com.lanrivio.better.executor;

import com.lanrivio.better.concurrency.GlobalManager;
import com.lanrivio.better.concurrency.Starter;
import com.lanrivio.better.core.GuiConfig;
import com.lanrivio.better.core.GuiConnector;
import com.lanrivio.better.exceptions.LoadingConfDataException;
import com.lanrivio.better.gui.SurebetterFrame;
import com.lanrivio.better.models.GlobalConfig;
import com.lanrivio.better.models.exchangers.Betdaq;
import com.lanrivio.better.models.exchangers.Betfair;
import com.lanrivio.better.models.exchangers.Betliner;
import com.lanrivio.better.models.exchangers.WBX;
import com.lanrivio.better.util.logging.LogManager;

import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Achtung!!!! This class is the starter of the whole program.
 *
 */
public class SurebetStarter {

	/**
	 * A link to the GlobalManager instance
	 */
	private static GlobalManager globalManager;
	private static Logger log;
	static {

		// Runs once when the class loads, so the logger and the log4j configuration path are set
		// before any method is used.
		log = LogManager.getSystemLoggerInstance();

		String log4jConfigFile = "configuration\\log4j.properties";
		System.setProperty("log4j.configuration", log4jConfigFile);
	}

	/**
	 * This method is used to be easily invoked by the GUI or other start methods
	 */
	public static void startThreads() {
		
		String stackSize = null;

		GlobalConfig config = GlobalConfig.getInstance();
		
		GuiConfig guiConfig = GuiConnector.getGuiConfig("Global");
		Map<String, String> globalParameters = guiConfig.getParameters();

		// Every GUI global parameter overwrites the matching GlobalConfig entry; EUR is filled in
		// only when no currency came through.
		for (String key : globalParameters.keySet()) {
			config.setGlobalParameter(key, globalParameters.get(key));
		}

		if (config.getGlobalParameter("Global currency") == null) {
			config.setGlobalParameter("Global currency", "EUR");
		}
		
		Betfair bf = new Betfair();
		GuiConfig bfConf = GuiConnector.getGuiConfig(bf.getName());
		bf.setPassword(bfConf.getParameters().get("Password"));
		bf.setUserName(bfConf.getParameters().get("Username"));
		stackSize = bfConf.getParameters().get("Max Stack value");
		// A missing or non-numeric "Max Stack value" throws here, and the stack becomes -1 instead
		// of stopping startup.
		try {
			bf.setMaxStack(Double.parseDouble(stackSize));
		} catch (Exception e1) {
			bf.setMaxStack(-1);
		}
		
		
		Betdaq bq = new Betdaq();
		GuiConfig bqConf = GuiConnector.getGuiConfig(bq.getName());
		bq.setPassword(bqConf.getParameters().get("Password"));
		bq.setUserName(bqConf.getParameters().get("Username"));
		stackSize = bqConf.getParameters().get("Max Stack value");
		try {
			bq.setMaxStack(Double.parseDouble(stackSize));
		} catch (Exception e) {
			bq.setMaxStack(-1);
		}
		
		
		// Betliner gets no credentials, stack or configuration load; it is only passed to the
		// manager.
		Betliner bl = new Betliner();
		
		WBX wbx = new WBX();
		GuiConfig wbxConf = GuiConnector.getGuiConfig(wbx.getName());
		wbx.setPassword(wbxConf.getParameters().get("Password"));
		wbx.setUserName(wbxConf.getParameters().get("Username"));
		stackSize = wbxConf.getParameters().get("Max Stack value");
		try {
			wbx.setMaxStack(Double.parseDouble(stackSize));
		} catch (Exception e1) {
			wbx.setMaxStack(-1);
		}
		
		// A failure in any of the three loads ends the program before any thread starts.
		try {
			bf.loadConfiguration();
			bq.loadConfiguration();
			wbx.loadConfiguration();
		} catch (LoadingConfDataException e) {
			log.error("Problems loading configuration data! Please check installation guidlines!", e);
			System.exit(0);
		}

		
		// The manager receives all four exchangers, and the Starter thread runs independently of
		// the caller.
		globalManager = new GlobalManager(bf, bq, bl, wbx);
		Thread thread = new Thread(new Starter(globalManager));
		thread.start();
	}
	
	/**
	 * This method stops the GlobalManager thread so all the other threads logging stopping correctly
	 * and also the program stops all its background operations.
	 */
	public static void stopGlobalManagerThread(){
		// Does nothing when startThreads was never called.
		if (globalManager != null){
			globalManager.stopThread();
			log.info("Threads stopped!");
		}
	}

	/**
	 * Main start method: opens the window, whose Start button calls startThreads.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new SurebetterFrame().setVisible(true);
			}
		});
	}
}
