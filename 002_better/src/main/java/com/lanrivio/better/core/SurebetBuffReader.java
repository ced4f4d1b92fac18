/*
 * A BufferedReader over an HTTP connection's response stream. close also disconnects the
 * connection, inside the reader's lock, so closing the reader releases the connection too.
 */
package com.lanrivio.better.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * Reader customization for correct stream and connection
 * finalization!
 * 
 *
 */
public class SurebetBuffReader extends BufferedReader {

	HttpURLConnection conn;
	
	public SurebetBuffReader(HttpURLConnection conn) throws IOException {
		super(new InputStreamReader(conn.getInputStream()));
		this.conn = conn;
	}
	
	public void close() throws IOException {
		synchronized (super.lock) {
			super.close();
			conn.disconnect();
		}
	}
	

}
