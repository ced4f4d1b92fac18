/*
 * Builds the main window from a "Global" ConfigPanel and one ExchangerPanel per name in
 * EXCHANGERS. Each panel is registered with GuiConnector as the config for its name, and each
 * exchanger panel also as that exchanger's display. Start and Stop call SurebetStarter, while Save
 * and closing the window serialize through GuiConnector.
 */
package com.lanrivio.better.gui;

import com.lanrivio.better.core.GuiConnector;
import com.lanrivio.better.executor.SurebetStarter;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The main window: the global settings, one panel per exchanger and the Start, Stop and Save
 * buttons. Closing it saves the settings and the bet matches, then exits.
 */
public class SurebetterFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * These names key both the panels and GuiConnector's registrations, and ConfigPanel loads
	 * saved settings by them.
	 */
	private static final String[] EXCHANGERS = {"Betfair", "Betdaq", "Betliner", "WBX"};

	public SurebetterFrame() {
		super("Surebetter");
		JPanel panels = new JPanel(new GridLayout(0, 3, 4, 4));
		ConfigPanel global = new ConfigPanel("Global");
		// Registered under its own title, "Global", the same name ConfigPanel was built with.
		GuiConnector.addGuiConfig(global.getName(), global);
		panels.add(global);
		for (String name : EXCHANGERS) {
			ExchangerPanel panel = new ExchangerPanel(name);
			GuiConnector.addGuiConfig(name, panel);
			GuiConnector.setExchanger(name, panel);
			panels.add(panel);
		}

		JPanel buttons = new JPanel();
		buttons.add(button("Start", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SurebetStarter.startThreads();
			}
		}));
		buttons.add(button("Stop", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SurebetStarter.stopGlobalManagerThread();
			}
		}));
		buttons.add(button("Save", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GuiConnector.serializeParams();
			}
		}));

		add(panels, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		// Closing does nothing by itself, so the listener below can save settings and matches
		// before it calls System.exit.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				GuiConnector.serializeParams();
				GuiConnector.serializeMatchInfo();
				System.exit(0);
			}
		});
		// pack sizes the frame to the panels' preferred sizes; a null relative component centres
		// it on the screen.
		pack();
		setLocationRelativeTo(null);
	}

	private static JButton button(String text, ActionListener action) {
		JButton button = new JButton(text);
		button.addActionListener(action);
		return button;
	}
}
