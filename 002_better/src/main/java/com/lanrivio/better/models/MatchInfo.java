/*
 * Serializable pair of a match time and a text about a bet, both set once in the constructor and
 * only read back through getters.
 */
package com.lanrivio.better.models;

import java.io.Serializable;

public class MatchInfo implements Serializable{

    private static final long serialVersionUID = 5989764451061287793L;

    private long matchTime;
    
    private String matchBetInfo;

    public long getMatchTime() {
        return matchTime;
    }

    public String getMatchBetInfo() {
        return matchBetInfo;
    }

    public MatchInfo(long matchTime, String matchBetInfo) {
        this.matchTime = matchTime;
        this.matchBetInfo = matchBetInfo;
    }

}
