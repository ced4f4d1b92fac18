/*
 * League whose constructor also loads a map from lower-cased alternative team names to team names,
 * read from configuration/<name>_<country>.txt on Hadoop's default filesystem. A league with no
 * names in that file is rejected with a RuntimeException.
 */
package integration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class League extends com.lanrivio.better.models.League {

	public League(String name, String country) {
		super(name, country);
		// loadTeamNames is protected and runs from this constructor, so an override runs before a
		// subclass's own fields are set.
		Map<String, String> teamNames = loadTeamNames();
		if (teamNames.size() == 0) {
			throw new RuntimeException("No names for league: "
					+ name + " " + country);
		}
		setTeamNames(teamNames);
	}

	protected Map<String, String> loadTeamNames() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		String fileName = getName() + "_"
				+ getCountry() + ".txt";

		Path path = new Path("configuration" + File.separatorChar + fileName);

		BufferedReader reader = null;
		try {
			FileSystem hdfs = FileSystem.get(new Configuration());

			FSDataInputStream stream = hdfs.open(path);

			reader = new BufferedReader(new InputStreamReader(stream));
			String line;
			while ((line = reader.readLine()) != null) {
				// Reading stops at the first empty line; anything after it is ignored.
				if (line.equals("")) {
					break;
				}
				String[] mappers = line.split(",");
				// "Manchester United, man utd" stores key "man utd" for value "Manchester United";
				// a line without a comma throws, and every failure is rethrown as
				// RuntimeException.
				map.put(mappers[1].trim().toLowerCase(), mappers[0].trim());
			}

		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		return map;
	}

}
