/*
 * Ties an exchanger to a league and fetches that league's matches from the exchanger's site. The
 * constructor looks up the URL and copies the league's special name and country from the
 * exchanger's configured leagues onto the given League object, so the caller's object changes too.
 * getParsedData downloads the page through URLHandler and passes the reader, with the league, to
 * the exchanger's own ParseMethod.
 */
package com.lanrivio.better.models;

import com.lanrivio.better.core.ParseMethod;
import com.lanrivio.better.core.URLHandler;
import com.lanrivio.better.exceptions.CommonURLException;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.util.List;

public class Site {
    private Exchanger exchanger;
    private League league;
    private URL url;

    public Site(Exchanger exchanger, League league){
        this.exchanger = exchanger;
        this.league = league;
        url = exchanger.getUrl(league);
        // The exchanger's configuration keys carry the league's special name and country.
        for (League known : exchanger.getUrls().keySet()) {
            // A matching key without a special name leaves the league as it was.
            if (known.equals(league) && known.getSpecialName() != null) {
                league.setSpecialName(known.getSpecialName());
                league.setSpecialCountry(known.getSpecialCountry());
            }
        }
    }

    /**
     * Gets the <code>List</code> of <code>Match</code> from a site 
     */
    public List<Match> getParsedData(){
        ParseMethod parseMethod = exchanger.getParseMethod();
        // The parser's result is cast through a raw List; if the download failed, parse receives
        // null.
        return (List) parseMethod.parse(getData(), getLeague());
    }

    /**
     * Gets input stream as <code>BufferedReader</code>
     */
    private BufferedReader getData(){
        URLHandler handler = new URLHandler();
        BufferedReader reader = null;
        try {
            // The URL is looked up again from the current exchanger and league, so after
            // setExchanger or setLeague it can differ from getUrl, which keeps the constructor's
            // value. Any failure is printed and null is returned.
            reader = (BufferedReader)handler.doGet(exchanger.getUrl(league), false);
        } catch (CommonURLException e) {
            e.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
            try{
                if(reader != null)
                    reader.close();
            }catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return reader;
    }

    /**
     * Gets Exchanger for a site
     */
    public Exchanger getExchanger() {
        return exchanger;
    }

    public void setExchanger(Exchanger exchanger) {
        this.exchanger = exchanger;
    }

    /**
     * Gets the league of a site
     */
    public League getLeague() {
        return league;
    }

    public void setLeague(League league) {
        this.league = league;
    }

    /**
     * Gets the URL of a site
     */
    public URL getUrl() {
        return url;
    }

    public String toString(){
        return new StringBuilder("Site[url=").append(url).append(";Exchanger=").append(exchanger).append("; league=").append(league).append("]").toString();
    }
}
