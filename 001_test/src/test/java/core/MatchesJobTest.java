/*
 * Tests MatchesMapper and VolumeCounterPerCoefficient alone through mocked contexts, and
 * MatchesJob end to end on a temporary input file. The unit tests turn every context write into a
 * "key TAB value" string through written, so both the order and the text of the output can be
 * compared. The job tests write tagged lines to a file, run the whole job and read the single
 * reducer output file. StandInWeb is started once for the class, before any test runs.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.TaskInputOutputContext;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MatchesJobTest {

	/**
	 * A fresh folder for each test, so each job gets its own input file and an output directory
	 * that does not exist yet, as Hadoop's FileOutputFormat requires.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startWeb() throws Exception {
		standin.StandInWeb.start();
	}

	/**
	 * Builds one input line in the tagged form the mapper reads: exchanger, league name, country.
	 */
	private static String line(String exchanger, String league, String country) {
		return "<exchanger>" + exchanger + "</exchanger><league_name>" + league
				+ "</league_name><country>" + country + "</country>";
	}

	/** Keeps each write as "key TAB value"; the mapper and reducer reuse their Text objects. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static List<String> written(TaskInputOutputContext ctx) throws Exception {
		List<String> written = new ArrayList<String>();
		// doAnswer is needed because write returns void; the string is built at call time, before
		// the object is reused.
		doAnswer(call -> written.add(call.getArgument(0) + "\t" + call.getArgument(1))).when(ctx).write(any(), any());
		return written;
	}

	/**
	 * Writes the lines one per line to a new temporary file and runs the full job into output,
	 * giving whether it succeeded.
	 */
	private boolean run(File output, String... lines) throws Exception {
		File input = tmp.newFile();
		Files.write(input.toPath(), Arrays.asList(lines));
		return MatchesJob.run(input.getPath(), output.getPath());
	}

	@Test
	@SuppressWarnings("rawtypes")
	public void mapperWritesOneRecordPerMatchUnderTeamFileNames() throws Exception {
		Mapper.Context ctx = mock(Mapper.Context.class);
		List<String> written = written(ctx);
		new MatchesMapper().map(new LongWritable(0), new Text(line("BETDAQ", "PremierLeague", "England")), ctx);
		// The BETDAQ PremierLeague line gives two matches in this order, each sign written as
		// sign-coefficient/volume.
		assertEquals(Arrays.asList(
				"[Manchester United][Chelsea]\t[1-2.4/300.0] [X-4.2/250.0] [2-2.8/300.0]",
				"[Arsenal][Liverpool]\t[1-1.95/400.0] [X-3.4/200.0] [2-3.8/150.0]"), written);
	}

	@Test
	@SuppressWarnings("rawtypes")
	public void reducerAveragesCoefficientsAndVolumesPerCoefficient() throws Exception {
		Reducer.Context ctx = mock(Reducer.Context.class);
		List<String> written = written(ctx);
		// Draw: 300 / 3.3 = 90.91 and 250 / 4.2 = 59.52 average to 75.22, and (3.3 + 4.2) / 2 =
		// 3.75; second: 350 / 2.7 = 129.63 and 300 / 2.8 = 107.14 give 118.39.
		new VolumeCounterPerCoefficient().reduce(new Text("[A][B]"), Arrays.asList(
				new Text("[1-2.6/400] [X-3.3/300] [2-2.7/350]"),
				new Text("[1-2.4/300] [X-4.2/250] [2-2.8/300]")), ctx);
		// 400 / 2.6 = 153.85 and 300 / 2.4 = 125.00 average to 139.43.
		assertEquals(Arrays.asList("[A][B]\t[1 - 2.50/139.43] [X - 3.75/75.22] [2 - 2.75/118.39] "), written);
	}

	@Test
	public void jobAveragesTheExchangesOfEachMatch() throws Exception {
		// Only named, never created, because the job must create the output directory itself.
		File output = new File(tmp.getRoot(), "out");
		assertTrue(run(output, line("BETFAIR", "PremierLeague", "England"),
				line("BETDAQ", "PremierLeague", "England"), line("BETFAIR", "WorldCup", "World")));
		// With the default single reduce task every key lands in part-r-00000, sorted, so Arsenal
		// comes before Brazil and Manchester.
		assertEquals(Arrays.asList(
				"[Arsenal][Liverpool]\t[1 - 1.93/234.15] [X - 3.45/57.98] [2 - 3.90/38.49] ",
				"[Brazil][Germany]\t[1 - 1.80/388.89] [X - 3.60/83.33] [2 - 4.50/55.56] ",
				"[Manchester United][Chelsea]\t[1 - 2.50/139.43] [X - 3.75/75.22] [2 - 2.75/118.39] "),
				Files.readAllLines(new File(output, "part-r-00000").toPath()));
	}

	@Test
	public void jobFailsOnAnUnknownExchanger() throws Exception {
		// A WBX line makes the job end in failure, so run gives false.
		assertFalse(run(new File(tmp.getRoot(), "out"), line("WBX", "PremierLeague", "England")));
	}
}
