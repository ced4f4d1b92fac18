// Stand-in for the Betfair API client kit's global service (login, logout), answering from the
// stand-in exchange data.
package com.lanrivio.better.ws.handler;

import com.lanrivio.better.ws.util.APIContext;

import standin.ExchangeData;

public class GlobalAPI {

	public static APIContext login(String username, String password) throws Exception {
		ExchangeData.Account account = ExchangeData.get().account("Betfair", username, password);
		if (account == null) {
			throw new Exception("Login failed: unknown username or password");
		}
		return new APIContext(account);
	}

	public static void logout(APIContext context) {
		context.close();
	}
}
