/*
 * Turns a Betliner page, read line by line, into Match objects for one league. parse converts each
 * HTML line to text and collects the soccer section into blocks, one per team header. It hands
 * each finished block to createMatch, which reads names, odds, limits and kick-off time through
 * parseCoef and extractDate. A block that cannot be read is logged and skipped; any other failure
 * makes parse return null.
 */
package com.lanrivio.better.core.exhangerparsers;

import com.lanrivio.better.core.ParseMethod;
import com.lanrivio.better.models.League;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.util.HTML2Text;
import com.lanrivio.better.util.logging.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 
 * Parser for Betliner exchanger
 *
 */
public class BetlinerParser implements ParseMethod {

		private static final String SOCCER = "SOCCER";
		private static final String MATCH_ODDS = "Match odds";
		private static final String REGISTRATION = "Registration";
		private static final String ASTERICS = "*";
		private static final String OFFERS = "[Offers]";
		private static final String VS = " v ";
		private static final String DRAW = "Draw";
		private static final String DATE_FORMAT = "dd MMM yyyy HH:mm";
		private Logger log;

	/**
	 * Constructor.
	 */
	public BetlinerParser() {
		log = LogManager.getBetlinerLoggerInstance();
	}

	@Override
	public Match createMatch(String matchData, League league) {
		// The block needs a run of word characters, spaces or brackets between two asterisks;
		// otherwise, as with the empty buffer passed at the first header, null is returned.
		Pattern pattern = Pattern.compile("\\*[\\s\\w\\d\\[\\]]+\\*");
		Matcher matcher = pattern.matcher(matchData);
		Match match = null;
		if (matcher.find()) {

			// Team names are the text between the first "*" and "[Offers]*", split on " v ". Fewer
			// than two names throws, and parse() then skips that block.
			String[] teams = matchData.substring(matchData.indexOf(ASTERICS) + 1, matchData.indexOf(OFFERS + ASTERICS)).trim().split(VS);

			String team1 = teams[0].trim();
			String team2 = teams[1].trim();

			// Later lookups start at the offers marker, so parseCoef finds team names after the
			// header rather than inside it.
			matchData = matchData.substring(matchData.indexOf(OFFERS + ASTERICS));

			Double[] res1 = parseCoef(matchData, team1);
			double coef1 = res1[0];
			double amount1 = res1[1];

			Double[] res2 = parseCoef(matchData, team2);
			double coef2 = res2[0];
			double amount2 = res2[1];

			Double[] resX = parseCoef(matchData, DRAW);
			double coefX = resX[0];
			double amountX = resX[1];

			// League aliases replace the site's spelling only after the odds were looked up with
			// it.
			if (league.getTeamName(team1) != null) {
				team1 = league.getTeamName(team1);
			}

			if (league.getTeamName(team2) != null) {
				team2 = league.getTeamName(team2);
			}

			match = new Match(team1, team2, coef1, coefX, coef2, league);
			match.setLimitOne(amount1);
			match.setLimitDraw(amountX);
			match.setLimitTwo(amount2);

			// An unparseable date comes back as 0 and leaves the match date unset.
			long date = extractDate(matchData);
			if (date > 0){
				match.setMatchDate(date);
			}
			
		}
		return match;
	}

	@Override
	public Object parse(Object dataToParse, League league) {
			log.info("Start parsing data for Betliner league - " + league.getName());
			List<Match> matches = new ArrayList<Match>();
			BufferedReader reader = null;
			HTML2Text converter = new HTML2Text();
			converter.init(log);
			StringBuilder sb = new StringBuilder();
			try {
				reader = (BufferedReader) dataToParse;
				if (reader != null) {
					String line;
					boolean read = false;
					while ((line = reader.readLine()) != null) {
						String str = converter.convert(line);
						// Collection starts at the soccer header carrying the offers marker and
						// stops after the Registration line, so text outside that section is
						// ignored.
						if (str.contains(SOCCER) && str.contains(OFFERS)) {
							read = true;
						}
						if (!str.equals("") && (read)) {
							// A new team header or the Registration line closes the block built so
							// far; the current line is appended afterwards, so each block begins
							// with its own header.
							if ((str.startsWith(ASTERICS) && str.endsWith(OFFERS + ASTERICS)) || str.contains(REGISTRATION)) {
								Match m = null;
								try {
									m = createMatch(sb.toString(), league);
								} catch (RuntimeException e) {
									log.error("Skipping a Betliner match block that can't be read: " + sb, e);
								}
								if (m != null) {
									matches.add(m);
								}

								sb.delete(0, sb.length());
							}
							sb.append(str + " ");
						}
						if (str.contains(REGISTRATION)) {
							read = false;
						}
					}
				}
				log.info("Betliner parse() completed successfully with a return value " + matches);
				return matches;
			} catch (Exception e) {
				log.error("Error parse data from site for league - " + league.getName() + " for Betliner exchanger!", e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						log.fatal("Problems closing streams! Please close the program!", e);
						System.out.println("Problems closing streams! Please close the program!");
					}
				}
			}
			// Reached only after an exception, including a dataToParse that is not a
			// BufferedReader.
			return null;
	}

	private Double[] parseCoef(String coefData, String coefInfo) {
		// Takes the text between the first and second occurrence of coefInfo, splits it on single
		// spaces and reads the third and fourth pieces as coefficient and amount; a missing name
		// or too few pieces throws, and parse then skips the block.
		String coef = coefData.substring(coefData.indexOf(coefInfo) + coefInfo.length(), coefData.indexOf(coefInfo, coefData.indexOf(coefInfo) + coefInfo.length()));
		String[] coefs = coef.split(" ");
		double coefficient = Double.parseDouble(coefs[2].trim());
		double amount = Double.parseDouble(coefs[3].trim());
		return new Double[] { coefficient, amount };
	}

	private long extractDate(String matchData) {
		// Takes the text from after the last "*Match odds*" up to the first GMT; the +2 skips both
		// asterisks.
		String date = matchData.substring(matchData.lastIndexOf(ASTERICS + MATCH_ODDS + ASTERICS) + MATCH_ODDS.length() + 2, matchData.indexOf("GMT")).trim();
		date = date.substring(date.indexOf(" ") + 1);
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(System.currentTimeMillis());
		int year = cal.get(Calendar.YEAR);
		// After the first word is dropped, the current year goes after the next two words, giving
		// the day, month, year, time shape of DATE_FORMAT, read in GMT with default-locale month
		// names.
		date = date.substring(0, date.indexOf(" ", date.indexOf(" ") + 1)) + " " + year + date.substring(date.indexOf(" ", date.indexOf(" ") + 1));
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		long time = 0;
		try {
			time = dateFormat.parse(date).getTime();
		} catch (ParseException e) {
			log.error("Problems parsing date!", e);
		}
		return time;
	}

}
