/*
 * Enum with one constant per exchange, each turning its properties file into a library exchanger
 * object whose configuration is read from Hadoop's default filesystem. getExchangerInstance loads
 * the properties and returns an anonymous subclass, and the caller must then call
 * loadConfiguration, as MatchesMapper does, to fill league URLs, fee settings, minimum bet and
 * currency. loadConfiguration reads configuration/<lower-cased name>_conf.txt one line at a time
 * and acts by prefix: "<name" adds a league, "<feekey" a fee, "<minbet" the minimum bet,
 * "<currency" the currency; other lines are skipped. The two constants parse identically and
 * differ only in base class and properties path, so any parsing change must be made in both.
 */
package util;

import com.lanrivio.better.exceptions.LoadingConfDataException;
import com.lanrivio.better.models.Exchanger;
import com.lanrivio.better.models.League;
import com.lanrivio.better.models.exchangers.Betdaq;
import com.lanrivio.better.models.exchangers.Betfair;
import com.lanrivio.better.util.UtilFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public enum Exchangers implements ExchangerInstance {
	
	BETDAQ {

		@Override
		public Exchanger getExchangerInstance() {
			// Properties come from configuration/betdaq_log4j.properties.
			Path path = new Path(BETDAQ_LOG4J_CONFFILE);
			
			Properties props = new Properties();
			InputStream stream;
			// An IOException is printed and then ignored, so the exchanger is built with whatever
			// properties were loaded, possibly none.
			try {
				FileSystem hdfs = FileSystem.get(new Configuration());
				stream = hdfs.open(path);
				props.load(stream);
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// The anonymous subclass gives loadConfiguration a body that reads the configuration
			// file through the Hadoop FileSystem API.
			return new Betdaq(props){

				@Override
				public void loadConfiguration()
						throws LoadingConfDataException {
					InputStream confStream = null;
					HashMap<League, URL> leagues = new HashMap<League, URL>();
					// The file name depends on getName, so it changes with whatever name the
					// library exchanger reports.
					String fileName = "configuration" + File.separatorChar + getName().toLowerCase()
							+ "_conf.txt";
					BufferedReader reader = null;
					try {
						Path path = new Path(fileName);
						FileSystem hdfs = FileSystem.get(new Configuration());
						confStream = hdfs.open(path);
						reader = new BufferedReader(new InputStreamReader(
								confStream));
						String data = reader.readLine();
						while (data != null) {
							// Each league line carries its values as tags read with
							// UtilFunctions.extractXmlValue, and the whole line is handled alone.
							if (data.startsWith("<name")) {
								boolean isLeagueUsed = true;
								String league = UtilFunctions.extractXmlValue(
										data, "name");
								String country = UtilFunctions.extractXmlValue(
										data, "country");
								League l = null;
								// A league without a name or country aborts the whole load, not
								// only that line.
								if (league == null || league.equals("")
										|| country == null
										|| country.equals("")) {
									throw new LoadingConfDataException(
											"Wrong league name! Please check your configuration file!");
								}
								// This is com.lanrivio.better.models.League, so no team-name file is
								// read here.
								l = new League(league, country) ;
								
								if (isLeagueUsed) {
									// specialName and specialCountry are optional and looked up
									// only when the line contains them.
									if(data.contains("specialName")) {
										String specName = UtilFunctions.extractXmlValue(data, "specialName");
										l.setSpecialName(specName);
									}
									if(data.contains("specialCountry")) {
										String specCountry = UtilFunctions.extractXmlValue(data, "specialCountry");
										l.setSpecialCountry(specCountry);
									}
									String url = UtilFunctions.extractXmlValue(data, "url");
									// An empty url maps the league to null; any other text must be
									// a valid URL, otherwise MalformedURLException is wrapped by
									// the outer catch.
									if (url.equals("")) {
										// If a later line gives a League equal to an earlier one,
										// put replaces the earlier URL.
										leagues.put(l, null);
									} else {
										leagues.put(l, new URL(url));
									}
								}
							} else if (data.startsWith("<feekey")) {
								// A fee line needs a feevalue that parses as a double; the pair is
								// then stored in feePolitics under its key.
								String key = UtilFunctions.extractXmlValue(data, "feekey");
								double value = 0.0;
								if(!data.contains("feevalue")){
									throw new LoadingConfDataException("Wrong fee policy declaration!");
								}
								String val = UtilFunctions.extractXmlValue(data, "feevalue");
								try {
									value = Double.parseDouble(val);
								} catch(Exception e) {
									throw new LoadingConfDataException("Incorrect fee value!");
								}
								feePolitics.setFeeProperty(key, value);
							} else if(data.startsWith("<minbet")) {
								// The minimum bet must parse as a double; on failure the same
								// "Incorrect fee value!" message as for fees is used.
								String minBet = UtilFunctions.extractXmlValue(data, "minbet");
								double bet = 0.0;
								try{
									bet = Double.parseDouble(minBet);
								} catch(Exception e) {
									throw new LoadingConfDataException("Incorrect fee value!");
								}
								accInfo.setMinBet(bet);
							} else if(data.startsWith("<currency")) {
								String currency = UtilFunctions.extractXmlValue(data, "currency");
								// Only the length is checked: any three characters, e.g. "EUR",
								// are accepted.
								if(currency.length() != 3) {
									throw new LoadingConfDataException("Invalid currency!");
								}
								this.currency = currency;
							}
							data = reader.readLine();
						}
						// urls is replaced only after the whole file parses, so a failure leaves
						// the old URLs while fees, minimum bet or currency set by earlier lines
						// stay changed.
						urls = leagues; 
					} catch (Exception e) {
						// Every failure, including the LoadingConfDataException thrown above, ends
						// up wrapped in a new LoadingConfDataException.
						throw new LoadingConfDataException(e);
					} finally {
						try {
							if (reader != null) {
								reader.close();
							}
							if (confStream != null) {
								confStream.close();
							}
						} catch (IOException ie) {
							// An exception thrown here in finally replaces any exception already
							// leaving the try block.
							throw new LoadingConfDataException(ie);
						}
					}
				}
				
			};
		}
		
	},
	
	/**
	 * Same steps as BETDAQ, but builds a Betfair object from
	 * configuration/betfair_log4j.properties.
	 */
	BETFAIR {

		@Override
		public Exchanger getExchangerInstance() {
			Path path = new Path(BETFAIR_LOG4J_CONFFILE);
			
			Properties props = new Properties();
			InputStream stream;
			try {
				FileSystem hdfs = FileSystem.get(new Configuration());
				stream = hdfs.open(path);
				props.load(stream);
				stream.close();
			} catch (IOException e) {
				// As in BETDAQ, a failed read leaves props empty or partly loaded, and building
				// continues.
				e.printStackTrace();
			}
			return new Betfair(props) {

				@Override
				public void loadConfiguration()
						throws LoadingConfDataException {
					InputStream confStream = null;
					HashMap<League, URL> leagues = new HashMap<League, URL>();
					String fileName = "configuration" + File.separatorChar + getName().toLowerCase()
							+ "_conf.txt";
					BufferedReader reader = null;
					try {
						Path path = new Path(fileName);
						FileSystem hdfs = FileSystem.get(new Configuration());
						confStream = hdfs.open(path);
						reader = new BufferedReader(new InputStreamReader(
								confStream));
						String data = reader.readLine();
						while (data != null) {
							if (data.startsWith("<name")) {
								boolean isLeagueUsed = true;
								String league = UtilFunctions.extractXmlValue(
										data, "name");
								String country = UtilFunctions.extractXmlValue(
										data, "country");
								League l = null;
								if (league == null || league.equals("")
										|| country == null
										|| country.equals("")) {
									throw new LoadingConfDataException(
											"Wrong league name! Please check your configuration file!");
								}
								l = new League(league, country) ;
								
								if (isLeagueUsed) {
									if(data.contains("specialName")) {
										String specName = UtilFunctions.extractXmlValue(data, "specialName");
										l.setSpecialName(specName);
									}
									if(data.contains("specialCountry")) {
										String specCountry = UtilFunctions.extractXmlValue(data, "specialCountry");
										l.setSpecialCountry(specCountry);
									}
									String url = UtilFunctions.extractXmlValue(data, "url");
									if (url.equals("")) {
										leagues.put(l, null);
									} else {
										leagues.put(l, new URL(url));
									}
								}
							} else if (data.startsWith("<feekey")) {
								String key = UtilFunctions.extractXmlValue(data, "feekey");
								double value = 0.0;
								if(!data.contains("feevalue")){
									throw new LoadingConfDataException("Wrong fee policy declaration!");
								}
								String val = UtilFunctions.extractXmlValue(data, "feevalue");
								try {
									value = Double.parseDouble(val);
								} catch(Exception e) {
									throw new LoadingConfDataException("Incorrect fee value!");
								}
								feePolitics.setFeeProperty(key, value);
							} else if(data.startsWith("<minbet")) {
								String minBet = UtilFunctions.extractXmlValue(data, "minbet");
								double bet = 0.0;
								try{
									bet = Double.parseDouble(minBet);
								} catch(Exception e) {
									throw new LoadingConfDataException("Incorrect fee value!");
								}
								accInfo.setMinBet(bet);
							} else if(data.startsWith("<currency")) {
								String currency = UtilFunctions.extractXmlValue(data, "currency");
								if(currency.length() != 3) {
									throw new LoadingConfDataException("Invalid currency!");
								}
								this.currency = currency;
							}
							data = reader.readLine();
						}
						// Swapped in only after the whole file parses, as in BETDAQ.
						urls = leagues;
					} catch (Exception e) {
						throw new LoadingConfDataException(e);
					} finally {
						try {
							if (reader != null) {
								reader.close();
							}
							if (confStream != null) {
								confStream.close();
							}
						} catch (IOException ie) {
							throw new LoadingConfDataException(ie);
						}
					}
				}
				
				
			};
			
		}
	};
	
	/**
	 * These constants use File.separatorChar, so they are not compile-time constants and are set
	 * after the enum constants; they are read only inside methods, which run after that.
	 */
	private final static String log4j_conffile_end = ".properties";
	public final static String BETDAQ_LOG4J_CONFFILE = "configuration" + File.separatorChar + "betdaq_log4j" + log4j_conffile_end;
	public final static String BETFAIR_LOG4J_CONFFILE = "configuration" + File.separatorChar + "betfair_log4j" + log4j_conffile_end;

}
