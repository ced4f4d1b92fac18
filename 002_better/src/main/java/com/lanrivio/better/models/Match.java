/*
 * A football match offering three outcomes. It holds two team names, the odds and betting limits
 * for 1, X and 2, a league, a date and a timestamp, and per-exchanger MatchAddon data keyed by
 * exchanger name. Identity is the string team1_team2, built once at construction and used by
 * equals, hashCode and compareTo. recalculateCoefficient turns the stored odds into net odds using
 * an exchanger's Fee.
 */
package com.lanrivio.better.models;

import com.lanrivio.better.util.CommonConstants;
import com.lanrivio.better.util.UtilFunctions;

import java.util.HashMap;
import java.util.Map;

public class Match implements Cloneable, Comparable<Match>
{
	//match identity
	private String id;
	
	private String team1;
	private String team2;
	
	/**
	 * recalculateCoefficient maps these to TYPE_1_WIN, TYPE_X_WIN and TYPE_2_WIN respectively.
	 */
	private double first;
	private double draw;
	private double second;
	
	private League league;
	
	/**
	 * The getters box these into Long, and the setters unbox their argument, so passing null to a
	 * setter throws a NullPointerException.
	 */
	private long matchDate;
	private long matchTimestamp;
	
	//betting limits on each selection
	private double limitOne;
	private double limitDraw;
	private double limitTwo;
	
	/**
	 * Keyed by exchanger name. Attaching again under the same name replaces the earlier addon.
	 */
	Map<String, MatchAddon> addons;
	
	public Match(String team1, String team2, double first, double draw, double second, League l)
	{
		this.team1 = team1;
		this.team2 = team2;
		createIdentity();
		this.first = first;
		this.draw = draw;
		this.second = second;
		this.league = l;
		addons = new HashMap<String, MatchAddon>();
	}
	
	/**
	 * The id is built from the team names at construction. setTeam1 and setTeam2 do not rebuild
	 * it, so equals, hashCode and compareTo keep using the original names.
	 */
	private void createIdentity()
	{
		id = team1 + "_" + team2;
	}
	
	public String getTeam1() {
		return team1;
	}
	public void setTeam1(String team1) {
		this.team1 = team1;
	}
	public String getTeam2() {
		return team2;
	}
	public void setTeam2(String team2) {
		this.team2 = team2;
	}
	public double getFirst() {
		return first;
	}
	public void setFirst(double first) {
		this.first = first;
	}
	public double getDraw() {
		return draw;
	}
	public void setDraw(double draw) {
		this.draw = draw;
	}
	public double getSecond() {
		return second;
	}
	public void setSecond(double second) {
		this.second = second;
	}
	
	public String getId()
	{
		return id;
	}
	
	public boolean equals(Object obj)
	{
		if (obj instanceof Match)
		{
			Match other = (Match)obj;
			// Odds, league and date are ignored, so two Match objects for the same pairing are
			// equal.
			if (other.getId().equals(this.getId()))
				return true;
		}
		return false;
	}
	
	public int hashCode()
	{
		return this.getId().hashCode();
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		// super.clone already copies every field, including the addons and league references, so
		// the clone shares the same addons map as the original. createIdentity then rebuilds the
		// id from the current team names. If setTeam1 or setTeam2 was called, the clone's id can
		// therefore differ from the original's.
		Match m = (Match)super.clone();
		m.setTeam1(this.team1);
		m.setTeam2(this.team2);
		m.createIdentity();
		m.setFirst(this.first);
		m.setDraw(this.draw);
		m.setSecond(this.second);
		m.setLimitOne(this.limitOne);
		m.setLimitDraw(this.limitDraw);
		m.setLimitTwo(this.limitTwo);
		m.setMatchDate(this.matchDate);
		m.setMatchTimestamp(this.matchTimestamp);
		for (String exName : addons.keySet())
		{
			m.attachAddon(exName, addons.get(exName));
		}
		return m;
	}
	
	public boolean isValidMatch()
	{
		// Limits and the timestamp are not checked. Only the names, the three odds and matchDate
		// must be non-empty.
		if (UtilFunctions.isEmptyValue(team1, CommonConstants.TYPE_STRING)
				|| UtilFunctions.isEmptyValue(team2, CommonConstants.TYPE_STRING)
				|| UtilFunctions.isEmptyValue(first, CommonConstants.TYPE_DOUBLE)
				|| UtilFunctions.isEmptyValue(draw, CommonConstants.TYPE_DOUBLE)
				|| UtilFunctions.isEmptyValue(second, CommonConstants.TYPE_DOUBLE)
				|| UtilFunctions.isEmptyValue(matchDate, CommonConstants.TYPE_LONG))
			return false;
		return true;
	}
	
	public double recalculateCoefficient(Fee fee, int type)
	{
		double coef = 0;
		// An unrecognised type leaves coef at 0, so the result is 0.
		switch (type)
		{
			case CommonConstants.TYPE_1_WIN:
				coef = getFirst();
				break;
			case CommonConstants.TYPE_2_WIN:
				coef = getSecond();
				break;
			case CommonConstants.TYPE_X_WIN:
				coef = getDraw();
				break;
		}
		double percentage = fee.getFeeProperty(Fee.PERCENTAGE_FEE);
		// A nonzero discount scales the percentage. For example, 5 with a discount of 0.5 becomes
		// 2.5.
		if (fee.getFeeProperty(Fee.DISCOUNT) != 0)
			percentage *= fee.getFeeProperty(Fee.DISCOUNT);
		
		// Net odds are rounded down to two decimals. Odds of 2.5 with a 5 percent fee give
		// floor(237.5) = 237, which yields 2.37. With 2.5 percent they give floor(243.75) = 243,
		// which yields 2.43.
		coef = Math.floor(coef * (100 - percentage)) / 100;
		return coef;
	}
	
	public League getLeague() {
		return league;
	}

	public void setLeague(League league) {
		this.league = league;
	}
	
	public String toString(){
		String date = "";
		// The date is shown only when positive. Otherwise the string starts with a space.
		if (matchDate > 0)
			date = "" + matchDate;
		return (date + " " + team1 + " vs " + team2 + "\t 1 - " + first + "(" + limitOne + "); X - " + draw + "(" + limitDraw + "); 2 - " + second + "(" + limitTwo + ");");
	}
	
	public String getMatchInfo(){
		return "[" + team1 + "] vs [" + team2+"] [1-" + first + "/" + limitOne + "] [X-" + draw + "/" + limitDraw + "] [2-" + second + "/" + limitTwo + "]";
	}

	public Long getMatchDate() {
		return matchDate;
	}

	public void setMatchDate(Long matchDate) {
		this.matchDate = matchDate;
	}

	public Long getMatchTimestamp() {
		return matchTimestamp;
	}

	public void setMatchTimestamp(Long matchTimestamp) {
		this.matchTimestamp = matchTimestamp;
	}

	@Override
	public int compareTo(Match o) {
		// Comparison ignores case but equals does not. For example, "ARS_CHE" and "ars_che"
		// compare as 0 yet are not equal.
		return getId().compareToIgnoreCase(o.getId());		
	}
	
	public void attachAddon(String exchangerName, MatchAddon addon){
		addons.put(exchangerName, addon);
	}
	
	public MatchAddon getAddonForExchanger(String exchangerName){
		return addons.get(exchangerName);
	}
	
	public int numAddons(){
		return addons.size();
	}

	public double getLimitOne() {
		return limitOne;
	}

	public void setLimitOne(double limitOne) {
		this.limitOne = limitOne;
	}

	public double getLimitDraw() {
		return limitDraw;
	}

	public void setLimitDraw(double limitDraw) {
		this.limitDraw = limitDraw;
	}

	public double getLimitTwo() {
		return limitTwo;
	}

	public void setLimitTwo(double limitTwo) {
		this.limitTwo = limitTwo;
	}
}
