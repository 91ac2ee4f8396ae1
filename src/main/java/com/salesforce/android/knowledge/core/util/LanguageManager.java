/*
 * Maps a device Locale to one of a fixed set of supported locales, using two static tables filled
 * once at class load. One table holds regional variants keyed by country, the other holds locales
 * keyed by language. getSupportedLocale tries the country table first, falls back to the language
 * table, and returns null for a language in neither.
 */
package com.salesforce.android.knowledge.core.util;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Locale;

/**
 * Lookup tables mapping language and country codes to supported locales.
 */
public class LanguageManager {

    /**
     * These locales have no java.util.Locale constant, so they are built from language and country
     * codes.
     */
    @SuppressWarnings("PMD.LocaleConstants")
    private static final Locale DANISH = new Locale("da");
    @SuppressWarnings("PMD.LocaleConstants")
    private static final Locale DUTCH_NETHERLANDS = new Locale("nl", "NL");
    @SuppressWarnings("PMD.LocaleConstants")
    private static final Locale FINNISH = new Locale("fi");
    @SuppressWarnings("PMD.LocaleConstants")
    private static final Locale NORWEGIAN = new Locale("no");
    @SuppressWarnings("PMD.LocaleConstants")
    private static final Locale PORTUGUESE_BRAZIL = new Locale("pt", "BR");
    @SuppressWarnings("PMD.LocaleConstants")
    private static final Locale RUSSIAN = new Locale("ru");
    @SuppressWarnings("PMD.LocaleConstants")
    private static final Locale SPANISH = new Locale("es");
    @SuppressWarnings("PMD.LocaleConstants")
    private static final Locale SPANISH_MEXICO = new Locale("es", "MX");
    @SuppressWarnings("PMD.LocaleConstants")
    private static final Locale SWEDISH = new Locale("sv");
    @SuppressWarnings("PMD.LocaleConstants")
    private static final Locale THAI = new Locale("th");
    @SuppressWarnings("PMD.LocaleConstants")
    private static final Locale HEBREW = new Locale("he");
    @SuppressWarnings("PMD.LocaleConstants")
    private static final Locale HEBREW_LEGACY = new Locale("iw");
    @SuppressWarnings("PMD.LocaleConstants")
    private static final Locale ARABIC = new Locale("ar");

    private LanguageManager() {
        // static class only
    }

    /**
     * Both maps are written only in the static initializer and only read afterwards; a later put
     * with an equal key replaces the earlier value.
     */
    private static final HashMap<String, Locale> languageLookup = new HashMap<>();
    private static final HashMap<String, Locale> countryLookup = new HashMap<>();

    static {
        // Locales looked up by language code.
        languageLookup.put(Locale.SIMPLIFIED_CHINESE.getLanguage(), Locale.SIMPLIFIED_CHINESE);
        languageLookup.put(DANISH.getLanguage(), DANISH);
        // Regional locales are stored under their bare language code, so any Dutch locale maps to
        // nl_NL; likewise any Portuguese locale maps to pt_BR and any English one to Locale.US.
        languageLookup.put(DUTCH_NETHERLANDS.getLanguage(), DUTCH_NETHERLANDS);
        languageLookup.put(Locale.US.getLanguage(), Locale.US);
        languageLookup.put(FINNISH.getLanguage(), FINNISH);
        languageLookup.put(Locale.FRENCH.getLanguage(), Locale.FRENCH);
        languageLookup.put(Locale.GERMAN.getLanguage(), Locale.GERMAN);
        languageLookup.put(Locale.ITALIAN.getLanguage(), Locale.ITALIAN);
        languageLookup.put(Locale.JAPANESE.getLanguage(), Locale.JAPANESE);
        languageLookup.put(Locale.KOREAN.getLanguage(), Locale.KOREAN);
        languageLookup.put(NORWEGIAN.getLanguage(), NORWEGIAN);
        languageLookup.put(PORTUGUESE_BRAZIL.getLanguage(), PORTUGUESE_BRAZIL);
        languageLookup.put(RUSSIAN.getLanguage(), RUSSIAN);
        languageLookup.put(SPANISH.getLanguage(), SPANISH);
        languageLookup.put(SWEDISH.getLanguage(), SWEDISH);
        languageLookup.put(THAI.getLanguage(), THAI);
        languageLookup.put(HEBREW.getLanguage(), HEBREW);
        // Both Hebrew codes are registered; if getLanguage() reports the same code for both, this
        // put replaces the previous entry.
        languageLookup.put(HEBREW_LEGACY.getLanguage(), HEBREW_LEGACY);
        languageLookup.put(ARABIC.getLanguage(), ARABIC);

        // Locales looked up by country code.
        countryLookup.put(Locale.TRADITIONAL_CHINESE.getCountry(), Locale.TRADITIONAL_CHINESE);
        // Only Traditional Chinese and Mexican Spanish are chosen by country; other Chinese and
        // Spanish locales resolve through the language table.
        countryLookup.put(SPANISH_MEXICO.getCountry(), SPANISH_MEXICO);
    }

    /**
     * The supported locale for a device locale: a regional variant by country first, then by
     * language. Null when the language is not supported.
     */
    @Nullable
    public static Locale getSupportedLocale(Locale locale) {
        // A null locale throws NullPointerException here.
        Locale regional = countryLookup.get(locale.getCountry());
        // The language check stops a country match from crossing languages. es_MX returns es_MX.
        // en_MX finds es_MX by country, but the languages differ, so it falls through to
        // Locale.US.
        if (regional != null && regional.getLanguage().equals(locale.getLanguage())) {
            return regional;
        }
        // For example, zh_CN has no country entry and resolves to Simplified Chinese, pt_PT
        // resolves to pt_BR, and an unlisted language yields null.
        return languageLookup.get(locale.getLanguage());
    }
}
