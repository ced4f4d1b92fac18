/*
 * Builds a titled form with one label and text field per key of the settings GuiConnector holds
 * for the name, in that map's key order; the "Password" key gets a password field. getParameters
 * reads the current field values back into a map sorted by key. The form is protected so a
 * subclass can append rows of its own below these.
 */
package com.lanrivio.better.gui;

import com.lanrivio.better.core.GuiConfig;
import com.lanrivio.better.core.GuiConnector;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * One field per setting of a name, filled from the saved settings.
 */
public class ConfigPanel extends JPanel implements GuiConfig {

	private static final long serialVersionUID = 1L;

	private String name;
	private Map<String, JTextField> fields = new LinkedHashMap<String, JTextField>();
	/**
	 * Two columns and any number of rows, filled label first, then field.
	 */
	protected JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));

	public ConfigPanel(String name) {
		super(new BorderLayout(4, 4));
		this.name = name;
		setBorder(BorderFactory.createTitledBorder(name));
		Map<String, String> params = GuiConnector.getParams(name);
		for (String key : params.keySet()) {
			JTextField field = key.equals("Password") ? new JPasswordField(12) : new JTextField(12);
			field.setText(params.get(key));
			fields.put(key, field);
			form.add(new JLabel(key));
			form.add(field);
		}
		add(form, BorderLayout.NORTH);
	}

	@Override
	public Map<String, String> getParameters() {
		Map<String, String> params = new TreeMap<String, String>();
		for (String key : fields.keySet()) {
			JTextField field = fields.get(key);
			// A password field gives its text as chars, turned into a String here.
			params.put(key, field instanceof JPasswordField
					? new String(((JPasswordField) field).getPassword()) : field.getText());
		}
		return params;
	}

	@Override
	public String getName() {
		return name;
	}
}
