package com.zalmemex.turnbased.warsteps.utils;

import java.util.Random;

/**
 * Makes random strings of a fixed length from a given set of symbols.
 */
public class RandomString {

    private final int length;
    private final Random random;
    private final String symbols;

    public RandomString(int length, Random random, String symbols) {
        this.length = length;
        this.random = random;
        this.symbols = symbols;
    }

    /**
     * Each call builds a new string of the given length, every character picked at random from the
     * symbols.
     */
    public String nextString() {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(symbols.charAt(random.nextInt(symbols.length())));
        }
        return builder.toString();
    }
}
