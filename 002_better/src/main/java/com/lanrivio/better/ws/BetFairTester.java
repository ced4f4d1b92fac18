/*
 * Creates one exchange client, attempts a login with fixed credentials and prints the result.
 */
package com.lanrivio.better.ws;

import com.lanrivio.better.models.exchangers.Betfair;

public class BetFairTester {

	public static void main(String[] args) {
		Betfair bf = new Betfair();
		System.out.println("Login success = " + bf.login("YOUR_USERNAME", "YOUR_PASSWORD"));
	}

}
