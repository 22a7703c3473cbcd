package com.syvonix.finochat.util;

import android.util.SparseArray;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese text (pinyin4j), for sorting and matching names. Characters that have no
 * pinyin are kept as they are; a character with several readings takes its first one.
 */
public final class CharacterParser {

    private static final CharacterParser INSTANCE = new CharacterParser();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    /** One character of the source text and the span [start, end] (inclusive) of its spelling. */
    public static final class PinyinToken {
        public String origin;
        public String target;
        public int start;
        public int end;
    }

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /** The pinyin of one character, or null if it has none. */
    private String pinyinOf(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            return readings != null && readings.length > 0 ? readings[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    /** Full spelling: each Chinese character as its pinyin, every other character unchanged. */
    public String getSpelling(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String pinyin = pinyinOf(c);
            sb.append(pinyin != null ? pinyin : String.valueOf(c));
        }
        return sb.toString();
    }

    /** Initials: one letter per character, the first letter of its pinyin or the character itself. */
    public String getSpellingPrefix(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String pinyin = pinyinOf(c);
            sb.append(pinyin != null && pinyin.length() > 0 ? pinyin.charAt(0) : c);
        }
        return sb.toString();
    }

    public String getFirstLetters(String text) {
        return getSpellingPrefix(text);
    }

    public String convert(String text) {
        return getSpelling(text);
    }

    public String parse(String text) {
        return getSpelling(text);
    }

    public String getPinyin(String text) {
        return getSpelling(text);
    }

    /**
     * The index letter of a name: its first pinyin letter in upper case, "@" for a name starting
     * with "@", and "#" for anything else.
     */
    public String getPinyinInitial(String text) {
        if (text == null || text.length() == 0) {
            return "#";
        }
        char first = text.charAt(0);
        if (first == '@') {
            return "@";
        }
        String spelling = getSpelling(String.valueOf(first));
        char letter = spelling.length() > 0 ? Character.toUpperCase(spelling.charAt(0)) : first;
        if (letter >= 'A' && letter <= 'Z') {
            return String.valueOf(letter);
        }
        return "#";
    }

    /** For each character index of text, where its spelling lies in getSpelling(text). */
    public SparseArray<PinyinToken> getPinyinTokens(String text) {
        SparseArray<PinyinToken> tokens = new SparseArray<>();
        if (text == null) {
            return tokens;
        }
        int position = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String pinyin = pinyinOf(c);
            PinyinToken token = new PinyinToken();
            token.origin = String.valueOf(c);
            token.target = pinyin != null ? pinyin : token.origin;
            token.start = position;
            token.end = position + token.target.length() - 1;
            position += token.target.length();
            tokens.put(i, token);
        }
        return tokens;
    }
}
