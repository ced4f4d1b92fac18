/*
 * Names the three results of a match: first side wins, draw, second side wins.
 */
package com.lanrivio.better.models;

public enum MatchSigns {
    FIRST,DRAW,SECOND
}
