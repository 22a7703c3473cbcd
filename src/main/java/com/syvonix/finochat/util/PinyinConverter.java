package com.syvonix.finochat.util;

/** Pinyin initials of a name (e.g. a stock name), as matched by typed letters. */
public final class PinyinConverter {

    private static final PinyinConverter INSTANCE = new PinyinConverter();

    private PinyinConverter() {
    }

    public static PinyinConverter getInstance() {
        return INSTANCE;
    }

    public String toPinyin(String text) {
        return CharacterParser.getInstance().getSpellingPrefix(text);
    }
}
