/*
 * Hadoop mapper that turns one input line naming an exchanger, a league and the league's country
 * into key/value pairs, one per match. map hands the line to getMatches, which turns the exchanger
 * tag into a configured Exchanger and the league tags into a League, then asks a Site built from
 * both for its parsed matches. Each match's info string is cut into bracketed items: the first two
 * form the key, and the next three form the space-separated value that VolumeCounterPerCoefficient
 * reads. A missing exchanger or league tag stops the task with a RuntimeException.
 */
package core;

import com.lanrivio.better.exceptions.LoadingConfDataException;
import com.lanrivio.better.models.Exchanger;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.Site;

import integration.League;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;

import util.ExchangerInstance;
import util.Exchangers;

public class MatchesMapper extends Mapper<LongWritable, Text, Text, Text> {
	
	/**
	 * Tag names looked up in the input line; each value sits between <tag> and </tag>.
	 */
	private static final String EXCHANGER_NAME = "exchanger";
	private static final String LEAGUE_NAME = "league_name";
	private static final String LEAGUE_COUNTRY = "country";
	
	public static final Log LOG = LogFactory.getLog(MatchesMapper.class);
	
	@Override
	public void map(LongWritable key, Text value, Context context) throws IOException, InterruptedException {
		/** Get exchanger and related league for this object*/
		List<Match> matches = getMatches(value.toString());
		
		// Both Text objects are reused for every match and cleared after each write.
		Text outputKey = new Text();
		Text outputValue = new Text();
		for (Match match : matches) {
			String matchInfo = match.getMatchInfo();
			// Matches a bracketed run of letters, digits, spaces, dots and the range ',' to '/',
			// which covers ',', '-', '.' and '/', so "[1-1.45/3000]" counts as one item.
			Pattern pattern = Pattern.compile("\\[[a-zA-Z0-9 \\.,-/]+\\]");
			Matcher matcher = pattern.matcher(matchInfo);
			ArrayList<String> parsedItems = new ArrayList<String>();
			while (matcher.find()) {
				parsedItems.add(matchInfo.substring(matcher.start(), matcher.end()));
			}
			
			// Brackets are kept, so a key looks like "[Man United][Barcelona]"; an info string
			// with fewer than five items throws IndexOutOfBoundsException.
			outputKey.set(parsedItems.get(0) + parsedItems.get(1));
			outputValue.set(parsedItems.get(2) + " " +
							parsedItems.get(3) + " " +
							parsedItems.get(4));
			context.write(outputKey, outputValue);
			outputKey.clear(); outputValue.clear();
		}
	}

	/**
	 * Parse exchanger, league and get all matches.
	 * @param line input line with exchanger, league name and country tags
	 * @return parsed matches, or an empty list if exchanger or league is missing
	 * @throws IOException if the exchanger configuration cannot be loaded
	 */
	public List<Match> getMatches(String line) throws IOException {
		
		try {
			Exchanger instance = extractExchanger(line);
			League league = extractLeague(line);
			if(instance == null || league == null) return new ArrayList<Match>();
			Site site = new Site(instance, league);
			return site.getParsedData();
		} catch (LoadingConfDataException e) {
			// Wrapped so that a configuration failure fits the IOException that map declares.
			throw new IOException(e);
		}
	}
	
	private League extractLeague(String line) {
		int leagueStartIndex = line.indexOf("<" + LEAGUE_NAME + ">");
		if(leagueStartIndex < 0) {
			throw new RuntimeException("No league found!");	
		}
		// Adds the tag length plus two for '<' and '>', e.g. 11 + 2 = 13 characters past the tag
		// start, which lands on the first character of the name.
		leagueStartIndex += LEAGUE_NAME.length() + 2;
		int leagueEndIndex = line.indexOf("</" + LEAGUE_NAME + ">");
		// Without a closing tag indexOf gives -1 and substring throws.
		String leagueName = line.substring(leagueStartIndex, leagueEndIndex);
		// The country tag is read the same way but is not checked first, so a missing tag throws
		// from substring.
		String leagueCountry = line.substring(line.indexOf("<" + LEAGUE_COUNTRY + ">") + LEAGUE_COUNTRY.length() + 2, line.indexOf("</" + LEAGUE_COUNTRY + ">"));
		return new League(leagueName, leagueCountry);
	}
	
	private Exchanger extractExchanger(String line) throws LoadingConfDataException {
		int exchangerStartIndex = line.indexOf("<" + EXCHANGER_NAME + ">");
		if(exchangerStartIndex < 0) {
			throw new RuntimeException("No exchanger found!");
		}
		
		exchangerStartIndex += EXCHANGER_NAME.length() + 2;
		int exchangerEndIndex = line.indexOf("</" + EXCHANGER_NAME + ">");
		String exchangerName = line.substring(exchangerStartIndex, exchangerEndIndex);
		
		// valueOf needs an exact constant name such as "BETFAIR"; any other text throws
		// IllegalArgumentException.
		ExchangerInstance exchanger = Exchangers.valueOf(exchangerName);
		Exchanger instance = exchanger.getExchangerInstance();
		// Configuration is loaded here, before Site uses the exchanger.
		instance.loadConfiguration();
		return instance;
	}
	
}
