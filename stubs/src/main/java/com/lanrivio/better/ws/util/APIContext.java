// Stand-in for the Betfair API client kit's session context: the account a login opened, until
// logout closes it.
package com.lanrivio.better.ws.util;

import standin.ExchangeData;

public class APIContext {

	private ExchangeData.Account account;

	public APIContext(ExchangeData.Account account) {
		this.account = account;
	}

	/** The logged-in account; throws once the session is closed. */
	public ExchangeData.Account getAccount() throws Exception {
		if (account == null) {
			throw new Exception("Not logged in");
		}
		return account;
	}

	public void close() {
		account = null;
	}
}
