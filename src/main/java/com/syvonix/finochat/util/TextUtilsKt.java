/*
 * Static string helpers for file paths, query strings, URL and digit checks, and name matching
 * that treats Han characters specially. Most helpers stand alone. matchesSpelling and
 * matchedSubstring combine findAllChinese and containsAllChinese with CharacterParser spellings
 * and spelling prefixes to decide whether a search string matches a text, and which part of the
 * text it hit. chineseRegex and findAllChinese both use the range 一 to 龥, so "Chinese" here means
 * a character in that range.
 */
package com.syvonix.finochat.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.CharsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextUtilsKt {
    private static final Regex chineseRegex = new Regex("[一-龥]*");
    private static final Regex letterRegex = new Regex("[A-Za-z]*");
    /**
     * Regex.matches checks the whole input, and the star also matches the empty string, so
     * isNumeric("") is true while "12a" is false.
     */
    private static final Regex digitRegex = new Regex("[0-9]*");
    @NotNull
    private static final Regex urlRegex = new Regex("(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]");

    @Nullable
    public static final String getFileExtension(@NotNull String path) {
        // Takes the part after the last "/" and then after the last "."; "/a/b.tar.gz" gives "gz",
        // while "/a.b/c" gives null because the name "c" has no dot.
        String extension = StringsKt.substringAfterLast(StringsKt.substringAfterLast(path, "/", path), ".", "");
        return isBlank(extension) ? null : extension;
    }

    @NotNull
    public static final String removeSuffix(@NotNull String text, @NotNull CharSequence suffix, boolean ignoreCase) {
        if (StringsKt.endsWith(text, suffix, ignoreCase)) {
            // Trims suffix.length() characters; with ignoreCase, "Photo.JPG" and ".jpg" give
            // "Photo".
            text = text.substring(0, text.length() - suffix.length());
        }

        return text;
    }

    @NotNull
    public static final String orIfEmpty(@Nullable String text, @NotNull String or) {
        if (text != null && text.length() > 0) {
            return text;
        }
        return or;
    }

    @NotNull
    public static final <T> String toQueryString(@NotNull Map<String, ? extends T> map) {
        if (map.isEmpty()) {
            return "";
        }
        List<String> params = new ArrayList<>(map.size());
        for (Map.Entry<String, ? extends T> entry : map.entrySet()) {
            params.add(entry.getKey() + "=" + entry.getValue());
        }
        // Entries are joined in the map's iteration order as "?k=v&k2=v2", with no URL encoding,
        // and a null value appears as "null"; an empty map gives "" with no "?".
        return CollectionsKt.joinToString(params, "&", "?", "", -1, "...", null);
    }

    public static final boolean isNumeric(@NotNull CharSequence text) {
        return digitRegex.matches(text);
    }

    /**
     * Returns true when text has no Chinese characters; otherwise each such character must occur
     * somewhere in another, and order and repeats are ignored.
     */
    public static final boolean containsAllChinese(@NotNull CharSequence text, @NotNull CharSequence another) {
        List<String> chineses = findAllChinese(text);
        if (chineses.isEmpty()) {
            return true;
        }
        for (String chinese : chineses) {
            if (!StringsKt.contains(another, chinese, false)) {
                return false;
            }
        }
        return true;
    }

    @Nullable
    public static final String getFileName(@NotNull String path) {
        String name = StringsKt.substringAfterLast(path, "/", path);
        return isBlank(name) ? null : name;
    }

    public static final boolean isBlank(@NotNull CharSequence text) {
        // Kotlin's isWhitespace covers Unicode whitespace, and an empty sequence counts as blank.
        if (text.length() != 0) {
            IntIterator iterator = RangesKt.until(0, text.length()).iterator();
            while (iterator.hasNext()) {
                if (!CharsKt.isWhitespace(text.charAt(iterator.nextInt()))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static final boolean matchesSpelling(@Nullable String text, @Nullable String another) {
        if (text != null && another != null) {
            CharacterParser characterParser = CharacterParser.getInstance();
            // Only text is lowercased for the full spelling, while the prefix of another is tried
            // both as given and lowercased.
            String spelling = characterParser.getSpelling(text.toLowerCase());
            String spellingAnother = CharacterParser.getInstance().getSpelling(another);
            characterParser = CharacterParser.getInstance();
            String spellingPrefix = characterParser.getSpellingPrefix(text.toLowerCase());
            String spellingAnotherPrefix = CharacterParser.getInstance().getSpellingPrefix(another);
            characterParser = CharacterParser.getInstance();
            String spellingAnotherPrefixUpper = characterParser.getSpellingPrefix(another.toLowerCase());
            // The spelling check passes if another's spelling, or either form of its prefix,
            // occurs inside text's; then every Chinese character of another must also appear in
            // text, and null input gives false.
            if (!StringsKt.contains(spelling, spellingAnother, false)
                    && !StringsKt.contains(spellingPrefix, spellingAnotherPrefix, false)
                    && !StringsKt.contains(spellingPrefix, spellingAnotherPrefixUpper, false)) {
                return false;
            }

            if (containsAllChinese(another, text)) {
                return true;
            }
        }

        return false;
    }

    public static final int getContentLength(@NotNull CharSequence text) {
        IntRange indices = RangesKt.until(0, text.length());
        // Each UTF-16 char is tested alone, so "ab中" gives 1 + 1 + 2 = 4, and a character outside
        // the BMP counts 1 for each of its two chars.
        List<CharSequence> chars = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
        IntIterator iterator = indices.iterator();
        while (iterator.hasNext()) {
            int index = iterator.nextInt();
            chars.add(text.subSequence(index, index + 1));
        }

        int length = 0;
        for (CharSequence character : chars) {
            // Chinese characters count as two
            length += chineseRegex.matches(character) ? 2 : 1;
        }

        return length;
    }

    // Finds the part of this string matched by another, by text, spelling prefix or full spelling
    @Nullable
    public static final String matchedSubstring(@Nullable String text, @Nullable String another) {
        String matched = null;
        if (text != null && text.length() != 0
                && another != null && another.length() != 0) {
            // A case-insensitive plain substring hit returns another itself, not the text's casing
            // of it.
            if (StringsKt.contains(text, another, true)) {
                return another;
            }

            String thisSpellingPrefix = CharacterParser.getInstance().getSpellingPrefix(text);
            String anotherSpellingPrefix = CharacterParser.getInstance().getSpellingPrefix(another);
            // The index found in the prefix string is used directly as a character index into text
            // in the copying loops below.
            int index = StringsKt.indexOf(thisSpellingPrefix, anotherSpellingPrefix, 0, true);
            if (index > -1) {
                List<String> chineses = findAllChinese(text);
                List<String> anotherChineses = findAllChinese(another);
                // When text has no Chinese characters, a prefix-based match is never reported.
                if (chineses.isEmpty()) {
                    return null;
                }

                if (anotherChineses.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    int end = anotherSpellingPrefix.length() + index;
                    for (; index < end; index++) {
                        builder.append(text.charAt(index));
                    }
                    return builder.toString();
                }

                // When another has Chinese characters, a result comes back only if text contains
                // another verbatim and case-sensitively.
                if (StringsKt.contains(text, another, false)) {
                    StringBuilder builder = new StringBuilder();
                    int end = anotherSpellingPrefix.length() + index;
                    for (; index < end; index++) {
                        builder.append(text.charAt(index));
                    }
                    matched = builder.toString();
                }
                return matched;
            }

            // When the prefixes do not line up, the full spelling is tried only if another's first
            // character appears in text's spelling prefix.
            String firstChar = another.substring(0, 1);
            if (!StringsKt.contains(thisSpellingPrefix, firstChar, false)) {
                return null;
            }

            String thisSelling = CharacterParser.getInstance().getSpelling(text);
            String anotherSelling = CharacterParser.getInstance().getSpelling(another);
            SparseArray originToPinyinTokenMapping = CharacterParser.getInstance().getPinyinTokens(text);
            int spellingIndex = StringsKt.indexOf(thisSelling, anotherSelling, 0, true);
            if (spellingIndex > -1) {
                List<String> chineses = findAllChinese(text);
                List<String> anotherChineses = findAllChinese(another);
                if (chineses.isEmpty()) {
                    return null;
                }

                if (anotherChineses.isEmpty()) {
                    // endIndex is the last spelling position the match covers, taking another's
                    // length as its spelling length, since it has no Chinese characters.
                    int endIndex = another.length() + spellingIndex - 1;
                    StringBuilder result = null;
                    IntRange keys = RangesKt.until(0, originToPinyinTokenMapping.size());
                    List<CharacterParser.PinyinToken> tokens = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(keys, 10));
                    IntIterator iterator = keys.iterator();
                    while (iterator.hasNext()) {
                        tokens.add((CharacterParser.PinyinToken) originToPinyinTokenMapping.get(iterator.nextInt()));
                    }

                    List<CharacterParser.PinyinToken> matchedTokens = new ArrayList<>();
                    boolean started = false;
                    for (CharacterParser.PinyinToken token : tokens) {
                        // Collection starts at the token whose start equals spellingIndex, so a
                        // match beginning inside a token gives null; after that, every token
                        // overlapping [spellingIndex, endIndex] adds its origin text.
                        if (!started && token.start == spellingIndex) {
                            result = new StringBuilder();
                            started = true;
                        }
                        if (started && token.start <= endIndex && token.end >= spellingIndex) {
                            matchedTokens.add(token);
                        }
                    }

                    for (CharacterParser.PinyinToken token : matchedTokens) {
                        if (result != null) {
                            result.append(token.origin);
                        }
                    }

                    if (result != null) {
                        return result.toString();
                    }
                } else if (StringsKt.contains(text, another, false)) {
                    return another;
                }

                return null;
            }
        }

        return null;
    }

    public static final boolean isUrl(@NotNull CharSequence text) {
        return urlRegex.matches(text);
    }

    @NotNull
    public static final List<String> findAllChinese(@NotNull CharSequence text) {
        List<String> chinese = new ArrayList<>();
        // Each match is a single character, so "a中b文" yields ["中", "文"].
        Matcher matcher = Pattern.compile("[一-龥]").matcher(text);

        while (matcher.find()) {
            String group = matcher.group(0);
            chinese.add(group);
        }

        return chinese;
    }
}
