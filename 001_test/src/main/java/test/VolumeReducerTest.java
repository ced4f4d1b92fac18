/*
 * Drives VolumeCounterPerCoefficient.reduce directly with one team-pair key, two market lists and
 * a Mockito mock context, so the output line goes only to the mock and nothing is asserted.
 */
package test;

import core.VolumeCounterPerCoefficient;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Reducer;
import org.mockito.Mockito;

public class VolumeReducerTest {

	public static void main(String[] args) throws IOException, InterruptedException {
		VolumeCounterPerCoefficient reducer = new VolumeCounterPerCoefficient();
		// Key in the same "[team][team]" form that MatchesMapper emits.
		Text key = new Text("[Man United][Barcelona]");
		ArrayList<Text> values  = new ArrayList<Text>();
		// Two identical records, so each average equals one record's value (1.45/2068.97 for
		// outcome 1).
		values.add(new Text("[1-1.45/3000] [X-3.22/2000] [2-1.85/1000]"));
		values.add(new Text("[1-1.45/3000] [X-3.22/2000] [2-1.85/1000]"));
		Reducer.Context ctx = Mockito.mock(Reducer.Context.class);
		reducer.reduce(key, values, ctx);
	}
}
