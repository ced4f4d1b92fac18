/*
 * Runs MatchesMapper.map once on a line naming the BETFAIR exchanger and PremierLeague in England,
 * with a Mockito mock as context, so writes go only to the mock and nothing is checked.
 */
package test;

import core.MatchesMapper;

import java.io.IOException;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;
import org.mockito.Mockito;

public class MatchesMapperTest {

	public static void main(String[] args) throws IOException, InterruptedException {
		MatchesMapper mapper = new MatchesMapper();
		Mapper.Context ctx = Mockito.mock(Mapper.Context.class);
		Text text = new Text("<exchanger>BETFAIR</exchanger><league_name>PremierLeague</league_name><country>England</country>");
		mapper.map(new LongWritable(1), text, ctx);
	}
}
