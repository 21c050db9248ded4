/*
 * Divides a count by a per-minute rate and rounds the result to whole or half minutes.
 */
package ru.melvomex.goodapps1.util;

public class TimeUtils {

    public static String getDuration(long duration, long wordsPerMinute)
    {
        float durationsAcc = ((float)duration) / wordsPerMinute;
        int durationsMinutes = (int)durationsAcc;

        float mul = 0.5f;
        // acc is the fractional part. For example, 7/2 = 3.5 gives "3.5", 29/10 = 2.9 rounds up to
        // "3", and 1/10 = 0.1 drops to 0 and is then shown as "0.5".
        float acc = Math.abs(durationsMinutes - durationsAcc);
        if (acc < 0.25f) {
            mul = 0.0f;
        } else if (acc > 0.7f) {
            durationsMinutes++;
            mul = 0.0f;
        }

        // Less than half a unit is shown as a half
        float fraction = mul;
        if (durationsMinutes + mul < 0.5f) {
            fraction = 0.5f;
        }

        return fraction > 0.1 ? Float.toString(durationsMinutes + fraction) : Integer.toString(durationsMinutes);
    }

}
