/*
 * Contract for creating an Exchanger; the Exchangers enum implements it.
 */
package util;

import com.lanrivio.better.models.Exchanger;

public interface ExchangerInstance {
	
	public Exchanger getExchangerInstance();
}
