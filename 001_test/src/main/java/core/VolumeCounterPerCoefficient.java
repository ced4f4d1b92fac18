/*
 * Hadoop reducer that, for each team-pair key, averages the betting coefficient and the volume
 * divided by the coefficient for three outcomes over all values received. Each value holds
 * space-separated markets such as "[1-1.45/3000]". Sums are built per outcome, divided by the
 * number of values, and written as one line in the order 1, X, 2.
 */
package core;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Reducer;

public class VolumeCounterPerCoefficient extends Reducer<Text, Text, Text, Text> {

	@Override
	public void reduce(Text key, Iterable<Text> values, Context context) throws IOException, InterruptedException {
		/**
		 * [0]-> draw
		 * [1]-> first win
		 * [2]-> second win
		 */
		BigDecimal[] aggregatedVolumePerCoefficient = {new BigDecimal("0"), new BigDecimal("0"), new BigDecimal("0")};
		// Same index layout as the volume array: 0 is X, 1 is outcome 1, 2 is outcome 2.
		BigDecimal[] coefficients = {new BigDecimal("0"), new BigDecimal("0"), new BigDecimal("0")};
		int numberOfData = 0;
		for (Text markets : values) {
			String marketsValues[] = markets.toString().split(" ");
			for (String singleMarket : marketsValues) {
				/**
				 * [<first team>][<second team>]
				 * Single market -> [1-1.45/3000]
				 */
				String[] market = singleMarket.split("-"); // market[0] -> [1  market [1] -> 1.45/3000]
				// "[1-1.45/3000]" splits into "[1" and "1.45/3000]", and the bracket is dropped
				// from each part.
				String marketKey = market[0].substring(1);
				String volCoef = market[1].substring(0, market[1].length() - 1);
				String marketValues[] = volCoef.split("/");
				BigDecimal volume = new BigDecimal(marketValues[1].trim());
				BigDecimal coefficient = new BigDecimal(marketValues[0].trim());
				// For example, 3000 / 1.45 rounds to 2068.97 at two decimals.
				BigDecimal volumeForMarketKey = volume.divide(coefficient, 2, RoundingMode.HALF_UP);
				int marketId = 1;
				// "X" goes to index 0, "1" to index 1 and "2" to index 2; any other number falls
				// outside the arrays.
				if(marketKey.equals("X")) marketId = 1;
				else marketId = Integer.parseInt(marketKey) + 1;
				aggregatedVolumePerCoefficient[marketId - 1] = aggregatedVolumePerCoefficient[marketId - 1].add(volumeForMarketKey);
				coefficients[marketId - 1] = coefficients[marketId - 1].add(coefficient);
			}
			// Counts values, not markets, so the averages assume each value carries each outcome
			// once.
			numberOfData++;
		}
		
		for (int i = 0; i < aggregatedVolumePerCoefficient.length; i++) {
			// Two values of 2068.97 sum to 4137.94, which divides back to 2068.97.
			aggregatedVolumePerCoefficient[i] = aggregatedVolumePerCoefficient[i].divide(BigDecimal.valueOf(numberOfData), 2, RoundingMode.HALF_UP);
			coefficients[i] = coefficients[i].divide(BigDecimal.valueOf(numberOfData), 2, RoundingMode.HALF_UP);
		}
		StringBuilder newValue = new StringBuilder();
		// Gives e.g. "[1 - 1.45/2068.97] ", with a space inside each bracket unlike the input
		// form.
		newValue.append("[1 - ");
		newValue.append(coefficients[1] + "/" + aggregatedVolumePerCoefficient[1] + "] ");
		newValue.append("[X - ");
		newValue.append(coefficients[0] + "/" + aggregatedVolumePerCoefficient[0] + "] ");
		newValue.append("[2 - ");
		newValue.append(coefficients[2] + "/" + aggregatedVolumePerCoefficient[2] + "] ");
		
		Text word = new Text();
		word.set(newValue.toString());
		context.write(key, word);
		word.clear();
	}

}
