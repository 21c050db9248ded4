/*
 * Returns true with the given percent chance: 0 or less never passes, and 100 or more always does.
 */
package ru.melvomex.goodapps1.util;

import java.util.Random;

public class ProbabilityHelper {

    public static boolean roll(long percent) {
        Random random = new Random();
        return (random.nextInt(100) < percent);
    }

}
