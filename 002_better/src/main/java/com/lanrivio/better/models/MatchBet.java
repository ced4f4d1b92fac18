/*
 * Builds a three-way bet on one match, with signs 1, X and 2 each placed at its own exchanger, and
 * works out how to split one stake so that every result pays about the same. init turns odds and
 * fees into stake shares, then derives the minimum stake, the largest stake the accounts and the
 * global cap allow, the sum for each sign and the net profit, in that order, since each step reads
 * fields the previous one wrote. isValid, the sum getters, getPrize and compareTo only read those
 * fields, which stay zero until init runs. Sorting a list of bets puts the largest profit first.
 */
package com.lanrivio.better.models;

import com.lanrivio.better.util.CommonConstants;
import com.lanrivio.better.util.CurrencyConverter;
import com.lanrivio.better.util.logging.LogManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class MatchBet implements Comparable<MatchBet>{
    
    /**
     * Exchangers taking the bets on 1, X and 2; one object may serve several signs, and
     * determineStack tests this by reference.
     */
    private Exchanger exchangerOne;
    private Exchanger exchangerDraw;
    private Exchanger exchangerTwo;
    
    private Match match;
    // from 0 to 100 (not decimal!)
    private double percentOnOne;
    private double percentOnDraw;
    private double percentOnTwo;
    // sums to bet on each sign
    private double sumOnOne;
    private double sumOnDraw;
    private double sumOnTwo;
    
    private Logger sysLogger;
    
    //total winning independent of a sign
    private double winning;
    
    /**
     * Total stake across the three signs, in the global currency; set by determineStack, then
     * replaced by the actual total of the three sums, and possibly lowered again by the Betliner
     * step in init.
     */
    private double stack;
    
    /**
     * Smallest total stake at which every sign still meets its account's minimum bet; it is forced
     * to Integer.MAX_VALUE when a currency conversion fails, which makes isValid return false.
     */
    private double minStack;
    
    public MatchBet(Exchanger exchangerOne, Exchanger exchangerDraw, Exchanger exchangerTwo, Match match){
        this.exchangerOne = exchangerOne;
        this.exchangerDraw = exchangerDraw;
        this.exchangerTwo = exchangerTwo;
        this.match = match;
        sysLogger = LogManager.getSystemLoggerInstance();
    }
    
    /**
     * A match date that is not positive prints as unknown; otherwise it uses the default
     * SimpleDateFormat pattern. The value labelled benefit is the net profit once init has run.
     */
    public String toString(){
        String date = "unknown";
        if(match.getMatchDate() > 0){
            SimpleDateFormat sdf = new SimpleDateFormat();
        date = sdf.format(new Date(match.getMatchDate()));
        }
        return new StringBuilder(String.valueOf(match.getId())).append(" at date: ").append(date)
                .append("\nstack: $").append(stack).append(", minstack: $").append(minStack).append(", $").append(winning).
                    append(" benefit;\n").append(exchangerOne).append(", ").append(exchangerDraw)
                    .append(", ").
                        append(exchangerTwo).append(";\n")
                    .append("sum on 1: ").append(getSumOnOne()).append(", sum on X: ").append(getSumOnDraw())
                    .append(", sum on 2: ").append(getSumOnTwo()).append(";\n")
                    .append(match.toString()).toString();
    }

    public Exchanger getExchangerOne() {
        return exchangerOne;
    }

    public void setExchangerOne(Exchanger exchangerOne) {
        this.exchangerOne = exchangerOne;
    }

    public Exchanger getExchangerDraw() {
        return exchangerDraw;
    }

    public void setExchangerDraw(Exchanger exchangerDraw) {
        this.exchangerDraw = exchangerDraw;
    }

    public Exchanger getExchangerTwo() {
        return exchangerTwo;
    }

    public void setExchangerTwo(Exchanger exchangerTwo) {
        this.exchangerTwo = exchangerTwo;
    }

    public Match getMatch() {
        return match;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    public double getSumOnOne() {
        return sumOnOne;
    }

    public double getSumOnDraw() {
        return sumOnDraw;
    }

    public double getSumOnTwo() {
        return sumOnTwo;
    }

    /**
     * Gets total winning of a match bet
     */
    public double getPrize(){
        return winning;
    }

    public double getStack(){
        return stack;
    }

    /**
     * Sorts by profit in descending order, so a sorted list starts with the most profitable bet;
     * equal profits compare as 0.
     */
    public int compareTo(MatchBet o) {
        if(getPrize() > o.getPrize()){
            return -1;
        }else if(getPrize() < o.getPrize()){
            return 1;
        }
        return 0;
    }

    
    /**
     * Calculates percentages, stack, sums and winning of the bet
     */
    public void init(){

        // Fees are percentages; each one gains a point when that exchanger's currency differs from
        // the global currency.
        double fee1 = exchangerOne.getFees().getFeeProperty("percentage");
        double feeX = exchangerDraw.getFees().getFeeProperty("percentage");
        double fee2 = exchangerTwo.getFees().getFeeProperty("percentage");

        String glCurr = GlobalConfig.getInstance().getGlobalParameter("Global currency");

        

        // if fee is considered to be taxed in others currencies
        double odd1 = match.getFirst();
        if (!exchangerOne.getCurrency().equalsIgnoreCase(glCurr)) {
            fee1 +=1;
        }
        // Turns the decimal odd into an implied chance in percent including the fee, truncated to
        // one decimal: fee 5 and odd 2.0 give (1000 + 50) / 2 = 525, cast to 525, then 52.5.
        odd1 = (int)((100 * 10 + fee1 * 10)/ odd1) / 10.d;

        double oddDraw = match.getDraw();
        if (!exchangerDraw.getCurrency().equalsIgnoreCase(glCurr)) {
            feeX +=1;
        }
        oddDraw = (int)((100 * 10 + feeX * 10)/ oddDraw) / 10.d;

        double odd2 = match.getSecond();
        if (!exchangerTwo.getCurrency().equalsIgnoreCase(glCurr)) {
            fee2 +=1;
        }
        odd2 = (int)((100 * 10 + fee2 * 10)/ odd2) / 10.d;

        // come back to representation op float with 2 digits after the point
        odd1 = Math.round(odd1) / 100.d;
        oddDraw = Math.round(oddDraw) / 100.d;
        odd2 = Math.round(odd2) / 100.d;

        
        // Normalises the three chances into stake shares: 0.53, 0.30 and 0.26 total 1.09 and give
        // 48.62, 27.52 and 23.85, which sum to 99.99 because each share is rounded on its own.
        percentOnOne = Math.round(odd1 * 10000.d / (odd1 + oddDraw + odd2)) / 100.d;
        percentOnDraw = Math.round(oddDraw * 10000.d / (odd1 + oddDraw + odd2)) / 100.d;
        percentOnTwo = Math.round(odd2 * 10000.d / (odd1 + oddDraw + odd2)) / 100.d;

        // The order matters: both stake limits need the shares, and the sums need the stack.
        determineMinStack();

        determineStack();

        determineSumsAndWinning();

        // When any sign uses the exchanger named Betliner, the stack is lowered so that the gross
        // return lands 0.1 above a whole unit, and the return is then floored to whole units.
        if (exchangerOne.getName().equals("Betliner") || exchangerTwo.getName().equals("Betliner") || exchangerDraw.getName().equals("Betliner")){
            double maxStack = stack;
            // Profit percentage on the current stack, floored to two decimals: stack 200 and
            // winning 210 give 5.0.
            double percentage = Math.floor((winning - stack) * 10000 / stack) / 100.d;
            
            // Integer division keeps whole units of the expected return: (105 * 200) / 100 gives
            // 210, and the stack for a 210.1 return is floor(10000 * 210.1 / 105) / 100 = 200.09.
            int localWin = (int) Math.floor((100 + percentage) * maxStack) / 100;

            double localWinD = localWin + 0.1;
            
            // When the new stack is not below the old one, as in that example, minStack becomes
            // the old stack.
            stack = Math.floor(10000 * localWinD / (100 + percentage)) / 100.d;

            // equality only!
            if (stack >= maxStack)
                minStack = maxStack;

            // Sums and winning are worked out again from the new stack before the winning is
            // floored.
            determineSumsAndWinning();
            winning = Math.floor(winning);
        }
            
        // Turns the gross return into net profit, floored to cents, which getPrize and compareTo
        // use: a gross 210 on a stack of 200 leaves 10.0.
        winning = Math.floor((winning - stack) * 100) / 100.d;
        
    }

    /**
     *
     * @return true if a match bet is valid: date within time range specified in global parameters (if any)
     * and minStack <= stack - maximum stack allowed
     */
    public boolean isValid(){
        // A match that the Match object rejects fails before any date or stake check.
        if(!match.isValidMatch()){
            return false;
        }
        String time = GlobalConfig.getInstance().getGlobalParameter("Days for betting");
        int mTime = -1;
        // A missing or unparsable Days for betting value leaves mTime at -1, which turns the date
        // check off.
        if(time != null){
            try{
                mTime = Integer.parseInt(time);
            }catch (NumberFormatException nfe){
                sysLogger.warn("Value for max time is not valid!", nfe);
            }

        }
        if(mTime >= 0){
            // The window is one day more than the configured count, in milliseconds: 2 gives 3 *
            // 86,400,000 = 259,200,000. Matches starting later than that fail, while past or zero
            // dates pass.
            long rTime = (mTime + 1) * 1000L * 60 * 60 * 24;
            if(match.getMatchDate() - System.currentTimeMillis() > rTime){
                return false;
            }
        }


        // Rejects bets whose account limits give a stack below what all three minimum bets need,
        // including the Integer.MAX_VALUE set when a conversion fails.
        if(minStack <= stack){
            return true;
        }
        return false;
    }

    /**
     * Each sign's minimum bet divided by its share gives the total stack it needs, to cents: a
     * minimum bet of 2 at 48.62 percent needs round(20000 / 48.62) / 100 = 4.11. The largest of
     * the three is kept so every leg meets its minimum.
     */
    private void determineMinStack(){
        double minStackInOne = Math.round(
                exchangerOne.getAccount().getMinBet() * 10000 / percentOnOne) / 100.d;
        double minStackInDraw = Math.round(
                exchangerDraw.getAccount().getMinBet() * 10000 / percentOnDraw) / 100.d;
        double minStackInTwo = Math.round(
                exchangerTwo.getAccount().getMinBet() * 10000 / percentOnTwo) / 100.d;

        minStack = Math.max(minStackInOne, minStackInDraw);
        minStack = Math.max(minStack, minStackInTwo);
    }


    /**
     * Detects stack for a bet
     *
     * the method encapsulates the logic of determining the <b>Stack</b> for different combinations of the accounts <br/>
     * of the same or different exchangers
     */
    private void determineStack(){

        // Each exchanger's largest allowed stake caps the part of the stack placed there.
        double acc1 = exchangerOne.getMaxStackAllowed();
        double accX = exchangerDraw.getMaxStackAllowed();
        double acc2 = exchangerTwo.getMaxStackAllowed();

        // This local variable hides the field, which is written only at the end.
        double stack = 0;

        String globalStackValue = GlobalConfig.getInstance().getGlobalParameter("Max Stack value");
        double maxStack = -1.d;

        // An empty, missing or unparsable Max Stack value leaves maxStack at -1, meaning no global
        // cap.
        if (globalStackValue != null && !globalStackValue.equals("")){
            try {
                maxStack = Double.parseDouble(globalStackValue);
            } catch(NumberFormatException ex){
                sysLogger.warn("Invalid Global Parameter value for Max Stack!", ex);
                maxStack = -1.d;
            }
        }

        // if all 3 accounts belongs to the same exchanger- everything is already fixed
        if(exchangerOne == exchangerTwo && exchangerOne == exchangerDraw && exchangerDraw == exchangerOne){
            stack = exchangerOne.getMaxStackAllowed();
        }else{
            // otherwise hold on
            double temp = 0;
            double percentOther = 0;

            // 1 and x share an exchanger, 2 is separate
            if(exchangerOne == exchangerDraw){
                // A shared account must carry both of its shares, so its limit is divided by their
                // sum; the stack is the largest total that every account can carry.
                temp = percentOnOne + percentOnDraw;
                percentOther = percentOnTwo;
                stack = Math.min(acc1 * 100 / temp, acc2 * 100 / percentOther);
            }
            // 1 and 2 share an exchanger, x is separate
            else if(exchangerOne == exchangerTwo){
                temp = percentOnDraw;
                percentOther = percentOnTwo + percentOnOne;
                stack = Math.min(accX * 100 / temp, acc1 * 100 / percentOther);
            }
            // x and 2 share an exchanger, 1 is separate
            else if(exchangerDraw == exchangerTwo){
                temp = percentOnDraw + percentOnTwo;
                percentOther = percentOnOne;
                stack = Math.min(accX * 100 / temp, acc1 * 100 / percentOther);
            }else{
                // 1x2
                stack = Math.min(100 * acc1 / percentOnOne, 100 * accX / percentOnDraw);
                stack = Math.min(stack, acc2 * 100 / percentOnTwo);
            }
        }

        // to keep on the safe side 0.01 diff may appear due to rounding
        stack = Math.floor(stack * 100) / 100.d;

        // A positive global cap can only lower the stack, never raise it.
        if(maxStack > 0){
            if(stack > maxStack){
                stack = maxStack;
            }
        }
        this.stack = stack;
    }

    /**
     * Determines a sum for betting on each sign and the total winning.
     */
    private void determineSumsAndWinning(){
        String glCurr = GlobalConfig.getInstance().getGlobalParameter("Global currency");

        // Each call may shrink the stack when a sign goes over its match limit and then recompute
        // the other signs, so the three sums follow the final stack.
        calculateSumOn(CommonConstants.TYPE_1_WIN);
        calculateSumOn(CommonConstants.TYPE_X_WIN);
        calculateSumOn(CommonConstants.TYPE_2_WIN);
        // The stack becomes what is really staked, which flooring can leave a few cents under
        // plan: 181.68 splits into 88.33, 49.99 and 43.33, a total of 181.65.
        stack = Math.round((sumOnOne + sumOnTwo + sumOnDraw) * 100) / 100.d;
        
        // The return for each result uses the raw match odds, not the fee-adjusted ones; the
        // smallest is the amount paid whatever the result.
        double win1 = Math.round(sumOnOne * match.getFirst() * 100) / 100.d;
        double winX = Math.round(sumOnDraw * match.getDraw() * 100) / 100.d;
        double win2 = Math.round(sumOnTwo * match.getSecond() * 100) / 100.d;

        winning = Math.min(win1, win2);
        winning = Math.min(winning, winX);

        // convert currencies. floor to keep on the safe side
        if (!exchangerOne.getCurrency().equalsIgnoreCase(glCurr)) {
            CurrencyConverter conv= new CurrencyConverter(glCurr, exchangerOne.getCurrency());
            try{
                sumOnOne = Math.floor(conv.convert(sumOnOne) * 100) / 100.d;
            } catch(Exception e){
                // A failed conversion leaves that sum unconverted and makes isValid reject the
                // bet.
                sysLogger.error("Currency converter problem!", e);
                // this is hardcoded to avoid action with error checking cond too many places
                minStack = Integer.MAX_VALUE;
            }
        }

        if (!exchangerDraw.getCurrency().equalsIgnoreCase(glCurr)) {
            CurrencyConverter conv = new CurrencyConverter(glCurr, exchangerDraw.getCurrency());
            try{
                sumOnDraw = Math.floor(conv.convert(sumOnDraw) * 100) / 100.d;
            }catch(Exception e){
                sysLogger.error("Currency converter problem!", e);
                // this is hardcoded to avoid action with error checking cond too many places
                minStack = Integer.MAX_VALUE;
            }
        }

        if (!exchangerTwo.getCurrency().equalsIgnoreCase(glCurr)) {
            CurrencyConverter conv = new CurrencyConverter(glCurr, exchangerTwo.getCurrency());
            try{
                sumOnTwo = Math.floor(conv.convert(sumOnTwo) * 100) / 100.d;
            }catch(Exception e){
                sysLogger.error("Currency converter problem!", e);
                // this is hardcoded to avoid action with error checking cond too many places
                minStack = Integer.MAX_VALUE;
            }
        }
    }

    /**
     * Determines a sum for betting gor the given sign
     * @param sign - 1 for first, 2 for second, 3 for draw
     */
    private void calculateSumOn(int sign){
        // A sign's sum is its share of the stack, floored to cents. Above the match's limit for
        // that sign, the sum is clamped to the limit, the stack shrinks to the total whose share
        // meets it, and the other two signs are recomputed; those calls may clamp again. A limit
        // of 50 at 48.62 percent gives a stack of floor(10000 / 48.62 * 50) / 100 = 102.83.
        switch (sign){
            case CommonConstants.TYPE_1_WIN:
                sumOnOne = Math.floor(percentOnOne * stack) / 100.d;
                if(sumOnOne > match.getLimitOne()){
                       sumOnOne = match.getLimitOne();
                       stack = Math.floor(10000 / percentOnOne * sumOnOne) / 100.d;
                       calculateSumOn(CommonConstants.TYPE_2_WIN);
                       calculateSumOn(CommonConstants.TYPE_X_WIN);
                   }
                break;
            case CommonConstants.TYPE_2_WIN:
                sumOnTwo = Math.floor(percentOnTwo * stack) / 100.d;
                if(sumOnTwo > match.getLimitTwo()){
                       sumOnTwo = match.getLimitTwo();
                       stack = Math.floor(10000 / percentOnTwo * sumOnTwo) / 100.d;
                       calculateSumOn(CommonConstants.TYPE_1_WIN);
                       calculateSumOn(CommonConstants.TYPE_X_WIN);
                   }
                break;
            case CommonConstants.TYPE_X_WIN:
                sumOnDraw = Math.floor(percentOnDraw * stack) / 100.d;
                 if(sumOnDraw > match.getLimitDraw()){
                    sumOnDraw = match.getLimitDraw();
                    stack = Math.floor(10000 / percentOnDraw * sumOnDraw) / 100.d;
                    calculateSumOn(CommonConstants.TYPE_1_WIN);
                    calculateSumOn(CommonConstants.TYPE_2_WIN);
                 }
        }
    }


}
