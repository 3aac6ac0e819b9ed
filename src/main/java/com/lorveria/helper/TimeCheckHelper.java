/*
 * Decides whether enough time has passed since given start times, logging each comparison in
 * minutes through logInternal.
 */
package com.lorveria.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeCheckHelper {
    /**
     * Shared formatters with a French locale; "ZZZ" adds a numeric zone offset such as +0100.
     */
    public static SimpleDateFormat timestampWithZone = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZ", Locale.FRANCE);
    public static SimpleDateFormat timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

    /**
     * Despite their names, the two time arguments are start timestamps in epoch milliseconds,
     * since isElapsed subtracts them from the current time. With combineWithOr false, both
     * intervals must have passed; with true, either one is enough.
     */
    public static boolean isElapsedCombined(long timeSinceStart, long minFrequencyMillis, long timeSinceLastAttemptStart, long minFrequencyForAttemptMillis, boolean combineWithOr) {
        LogManager.logInternal("DateFormatHelper", "        - time elapsed : ", LogManager.Level.DEBUG);
        boolean timeElapsed = isElapsed(timeSinceStart, minFrequencyMillis);
        LogManager.logInternal("DateFormatHelper", "        - attempt time elapsed : ", LogManager.Level.DEBUG);
        boolean attemptTimeElapsed = isElapsed(timeSinceLastAttemptStart, minFrequencyForAttemptMillis);
        return combineWithOr ? timeElapsed || attemptTimeElapsed : timeElapsed && attemptTimeElapsed;
    }

    private static boolean isElapsed(long timeSinceStart, long minFrequencyMillis) {
        // Example: a start ten minutes ago with a five-minute minimum gives time 600000 > 300000,
        // so the result is true, logged as "( 10m / 5m )". Equal values give false.
        long time = new Date().getTime() - timeSinceStart;
        boolean ret = time > minFrequencyMillis;
        String s;
        s = " ( " + time / (60 * 1000) + "m / " + minFrequencyMillis / (60 * 1000) + "m )";
        LogManager.logInternal("DateFormatHelper", "           -> " + ret + s, LogManager.Level.DEBUG);
        // A start time in the future gives a negative difference, which is counted as elapsed.
        if (time < 0) {
            ret = true;
            LogManager.logInternal("DateFormatHelper", "           -> time < 0 -> return TRUE", LogManager.Level.DEBUG);
        }
        return ret;
    }
}
