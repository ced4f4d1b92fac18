package core;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

/**
 * Runs MatchesMapper and VolumeCounterPerCoefficient over a file of exchanger and league lines.
 * Arguments: input path and output path. Run from the directory holding "configuration".
 */
public class MatchesJob {

	public static void main(String[] args) throws Exception {
		System.exit(run(args[0], args[1]) ? 0 : 1);
	}

	public static boolean run(String input, String output) throws Exception {
		Job job = Job.getInstance(new Configuration(), "matches");
		job.setJarByClass(MatchesJob.class);
		job.setMapperClass(MatchesMapper.class);
		job.setReducerClass(VolumeCounterPerCoefficient.class);
		job.setOutputKeyClass(Text.class);
		job.setOutputValueClass(Text.class);
		FileInputFormat.addInputPath(job, new Path(input));
		FileOutputFormat.setOutputPath(job, new Path(output));
		return job.waitForCompletion(true);
	}
}
