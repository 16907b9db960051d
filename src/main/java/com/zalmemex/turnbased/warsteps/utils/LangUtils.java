/*
 * Holds language codes as public static strings and tests a given code against them with exact,
 * case-sensitive equals. getIsLangExtended is true for nine of the eleven codes: all but English
 * and Russian.
 */
package com.zalmemex.turnbased.warsteps.utils;

public class LangUtils {
    /**
     * These fields are not final, so reassigning one changes every check that reads it.
     */
    public static String LANG_SYMBOL_SPANISH = "es";
    public static String LANG_SYMBOL_CHINESE = "cmn";
    public static String LANG_SYMBOL_HINDI = "hin";
    public static String LANG_SYMBOL_ENGLISH = "en";
    public static String LANG_SYMBOL_ARABIC = "ar";
    public static String LANG_SYMBOL_PORTUGUESE = "pt";
    public static String LANG_SYMBOL_RUSSIAN = "ru";
    public static String LANG_SYMBOL_FRENCH = "fr";
    public static String LANG_SYMBOL_JAPANESE = "ja";
    public static String LANG_SYMBOL_KOREAN = "ko";
    public static String LANG_SYMBOL_FARSI = "fa";

    /**
     * A null argument throws NullPointerException because equals is called on it, and "CMN" does
     * not match "cmn".
     */
    public static boolean getIsLangSymbolChinese(String langSymbol) {
        return langSymbol.equals(LANG_SYMBOL_CHINESE);
    }

    public static boolean getIsLangSymbolArabic(String langSymbol) {
        return langSymbol.equals(LANG_SYMBOL_ARABIC);
    }

    public static boolean getIsLangSymbolHindi(String langSymbol) {
        return langSymbol.equals(LANG_SYMBOL_HINDI);
    }

    public static boolean getIsLangSymbolSpanish(String langSymbol) {
        return langSymbol.equals(LANG_SYMBOL_SPANISH);
    }

    public static boolean getIsLangSymbolPortuguese(String langSymbol) {
        return langSymbol.equals(LANG_SYMBOL_PORTUGUESE);
    }

    public static boolean getIsLangSymbolFrench(String langSymbol) {
        return langSymbol.equals(LANG_SYMBOL_FRENCH);
    }

    public static boolean getIsLangSymbolJapanese(String langSymbol) {
        return langSymbol.equals(LANG_SYMBOL_JAPANESE);
    }

    public static boolean getIsLangSymbolKorean(String langSymbol) {
        return langSymbol.equals(LANG_SYMBOL_KOREAN);
    }

    public static boolean getIsLangSymbolFarsi(String langSymbol) {
        return langSymbol.equals(LANG_SYMBOL_FARSI);
    }

    /**
     * Short-circuits on the first match: for "fr" it tests Chinese, Arabic, Hindi, Spanish and
     * Portuguese, then French, and returns true. "en" and "ru" fail every test and return false.
     */
    public static boolean getIsLangExtended(String langSymbol) {
        return getIsLangSymbolChinese(langSymbol)
                || getIsLangSymbolArabic(langSymbol)
                || getIsLangSymbolHindi(langSymbol)
                || getIsLangSymbolSpanish(langSymbol)
                || getIsLangSymbolPortuguese(langSymbol)
                || getIsLangSymbolFrench(langSymbol)
                || getIsLangSymbolJapanese(langSymbol)
                || getIsLangSymbolKorean(langSymbol)
                || getIsLangSymbolFarsi(langSymbol);
    }
}
