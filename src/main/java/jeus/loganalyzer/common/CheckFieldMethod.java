package jeus.loganalyzer.common;

import java.util.HashMap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jeus.util.regex.StringCharSequence;

public class CheckFieldMethod {
    /**
     * One compiled pattern per distinct expression string, reused by later calls; entries are
     * never removed.
     */
    private static HashMap patternTable = new HashMap();

    /**
     * Using Pattern matcher,
     * if it returns true then check this field
     * and continue until checking all fields which the user inputs.
     *
     * @param expression the expression value which user want.
     * @param recordValue the one of a record value.
     * @return boolean if match the pattern then return true,
     * if not match all patterns then return false
     */
    public static boolean checksourceModuleName(String expression, String recordValue) {
        boolean result = false;
        Pattern pattern = null;
        pattern = (Pattern) patternTable.get(expression);
        // Only the first call with a given expression compiles it.
        if (pattern == null) {
            pattern = Pattern.compile(expression);
            patternTable.put(expression, pattern);
        }
        
        Matcher matcher = pattern.matcher(new StringCharSequence(recordValue));
        result = matcher.matches();

        return result;
    }
    
    /**
     * Checks whether the input parameter (currentTime) is within startDate and endDate range.
     * @param startDate the lower bound of time range.
     * @param endDate the upper bound of time range.
     * @param currentTime input parameter (currentTime) that user give in UI.
     * if input paramter is in the range then return true
     * else return false.
     */
    public static boolean checkTime(long startDate, long endDate, long currentTime){
        // Both bounds are inclusive: with startDate 100 and endDate 200, 100 and 200 return true
        // and 201 returns false. If startDate > endDate, it always returns false.
        if(currentTime >= startDate && currentTime <= endDate) return true;

        return false;
    }
}
