package com.lanrivio.better.gui;

import com.lanrivio.better.core.GuiConnector;
import com.lanrivio.better.core.GuiExchanger;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * An exchanger's settings, its account sum and the matches bet on it. The two updates may come
 * from any thread.
 */
public class ExchangerPanel extends ConfigPanel implements GuiExchanger {

	private static final long serialVersionUID = 1L;

	private JLabel accInfo = new JLabel();
	private DefaultListModel<String> matches = new DefaultListModel<String>();

	public ExchangerPanel(String name) {
		super(name);
		form.add(new JLabel("Account"));
		form.add(accInfo);
		Map<String, String> saved = GuiConnector.getMatches(name);
		for (String title : saved.keySet()) {
			matches.addElement(title + "  " + saved.get(title));
		}
		add(new JScrollPane(new JList<String>(matches)), BorderLayout.CENTER);
	}

	/**
	 * Shows the same text that GuiConnector saves for the match: the sum, then sum plus prize.
	 */
	@Override
	public void addMatch(final String matchTitle, final double back, final double lay) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				matches.addElement(matchTitle + "  \u20ac" + lay + "/\u20ac" + (back + lay));
			}
		});
	}

	@Override
	public void setAccInfo(final String info) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				accInfo.setText(info);
			}
		});
	}

	public String getAccInfo() {
		return accInfo.getText();
	}

	public DefaultListModel<String> getMatches() {
		return matches;
	}
}
