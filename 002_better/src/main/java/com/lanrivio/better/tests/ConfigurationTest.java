/*
 * Checks that one exchanger loads its configuration and ends up with URLs loaded, then closes its
 * logger in tearDown.
 */
package com.lanrivio.better.tests;

import com.lanrivio.better.exceptions.LoadingConfDataException;
import com.lanrivio.better.models.Exchanger;

import junit.framework.TestCase;

import org.junit.Test;

public class ConfigurationTest extends TestCase {
	
	private Exchanger ch;

	public ConfigurationTest(String name, Exchanger ch) {
		super(name);
		this.ch = ch;
	}
	
	/**
	 * Fails when loading throws a LoadingConfDataException or finishes without URLs.
	 */
	@Test
	public void loadConfigData(){
		try {
			this.ch.loadConfiguration();
			assertTrue(this.ch.hasUrlsLoaded());
		} catch (LoadingConfDataException e) {
			e.printStackTrace();
			fail("Loading the configuration failed: " + e.getMessage());
		}		
	}
	
	@Override
	protected void tearDown() throws Exception {
		// tearDown runs even when the test fails, so the logger is closed every time.
		this.ch.closeLogger();
		super.tearDown();
	}

}
