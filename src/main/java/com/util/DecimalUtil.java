package com.util;

public class DecimalUtil {

    /**
     * The number with power zeros appended, number * 10^power: (35, 1) gives 350.
     */
    public static int getSquareOfNumber(int number, int power) {
        int result = number;
        for (int i = 0; i < power; i++) {
            result *= 10;
        }
        return result;
    }
}
