/*
 * Replaces typed emoticons in text with single Unicode characters. A static table, filled once
 * when the class loads, maps each emoticon, compiled as a literal pattern, to a code point. Each
 * conversion copies the table, sorts it longest emoticon first and applies every replacement in
 * turn to the whole string. smilify and smilifyNullable behave the same, and both turn null into
 * an empty string.
 */
package com.elvalio.itelmobiledialer.util;

import android.text.Spannable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class SmileyConverter {
    /**
     * Keys are compiled Pattern objects, so an emoticon added twice becomes a second entry; the
     * later pass finds nothing left to replace.
     */
    private static final HashMap<Pattern, Integer> emoticonMap =
            new HashMap();
    private static final Spannable.Factory spannableFactory =
            Spannable.Factory.getInstance();

    static {
        // Several spellings map to one code point, so for example ":-)", ":)", ":]" and "=)" all
        // yield the same character.
        addEmoticon(emoticonMap, ":-)", 128512);
        addEmoticon(emoticonMap, ":)", 128512);
        addEmoticon(emoticonMap, ":]", 128512);
        addEmoticon(emoticonMap, "=)", 128512);
        addEmoticon(emoticonMap, ":@", 128545);
        addEmoticon(emoticonMap, ":-(", 128543);
        addEmoticon(emoticonMap, ":(", 128543);
        addEmoticon(emoticonMap, ":[", 128543);
        addEmoticon(emoticonMap, "=(", 128543);
        addEmoticon(emoticonMap, ":-O", 128551);
        addEmoticon(emoticonMap, ":O", 128551);
        addEmoticon(emoticonMap, ":-o", 128551);
        addEmoticon(emoticonMap, ":o", 128551);
        addEmoticon(emoticonMap, ":-D", 128516);
        addEmoticon(emoticonMap, ":D", 128516);
        addEmoticon(emoticonMap, "=D", 128516);
        addEmoticon(emoticonMap, ":))", 128515);
        addEmoticon(emoticonMap, ":-))", 128515);
        addEmoticon(emoticonMap, ":-P", 128540);
        addEmoticon(emoticonMap, ":P", 128540);
        addEmoticon(emoticonMap, ":-p", 128540);
        addEmoticon(emoticonMap, ":p", 128540);
        addEmoticon(emoticonMap, "=P", 128540);
        addEmoticon(emoticonMap, ";-)", 128536);
        addEmoticon(emoticonMap, ";)", 128536);
        addEmoticon(emoticonMap, ":-*", 128139);
        addEmoticon(emoticonMap, ":*", 128139);
        addEmoticon(emoticonMap, ":Z", 128564);
        addEmoticon(emoticonMap, ":z", 128564);
        addEmoticon(emoticonMap, "8-)", 128513);
        addEmoticon(emoticonMap, "8)", 128513);
        addEmoticon(emoticonMap, "B-)", 128513);
        addEmoticon(emoticonMap, "B)", 128513);
        addEmoticon(emoticonMap, "8-|", 128524);
        addEmoticon(emoticonMap, "8|", 128524);
        addEmoticon(emoticonMap, "B-|", 128524);
        addEmoticon(emoticonMap, "B|", 128524);
        addEmoticon(emoticonMap, ">:O", 128542);
        addEmoticon(emoticonMap, ">:-O", 128542);
        addEmoticon(emoticonMap, ">:o", 128542);
        addEmoticon(emoticonMap, ">:-o", 128542);
        addEmoticon(emoticonMap, "o.O", 128562);
        addEmoticon(emoticonMap, "O.o", 128562);
        addEmoticon(emoticonMap, ":?", 128562);
        addEmoticon(emoticonMap, "O:)", 128519);
        addEmoticon(emoticonMap, "O:)", 128519);
        addEmoticon(emoticonMap, "o:-)", 128519);
        addEmoticon(emoticonMap, "O:-)", 128519);
        addEmoticon(emoticonMap, "3:)", 128520);
        addEmoticon(emoticonMap, "3:-)", 128520);
        addEmoticon(emoticonMap, ":X", 128520);
        addEmoticon(emoticonMap, ":x", 128520);
        addEmoticon(emoticonMap, ":-/", 128521);
        addEmoticon(emoticonMap, ":\\", 128521);
        addEmoticon(emoticonMap, ":-\\", 128521);
        addEmoticon(emoticonMap, ":'(", 128557);
        addEmoticon(emoticonMap, "<3", 10084);
        addEmoticon(emoticonMap, "<(\")", 128039);
        addEmoticon(emoticonMap, "<(\u201a\u00c4\u00fa)", 128039);
        addEmoticon(emoticonMap, ":poop:", 127866);
        addEmoticon(emoticonMap, ":oops:", 128563);
        addEmoticon(emoticonMap, ">:(", 128548);
        addEmoticon(emoticonMap, ">:-(", 128548);
        addEmoticon(emoticonMap, ":-$", 128563);
        addEmoticon(emoticonMap, ":$", 128563);
        addEmoticon(emoticonMap, ":-h", 128075);
        addEmoticon(emoticonMap, ":-?", 128531);
        addEmoticon(emoticonMap, "(Y)", 128077);
        addEmoticon(emoticonMap, "(y)", 128077);
        addEmoticon(emoticonMap, "=((", 128148);
    }

    /**
     * Pattern.quote keeps characters such as "(", "*", "?" and "$" literal rather than regex
     * operators.
     */
    private static void addEmoticon(Map map, String emoticon, Integer codePoint) {
        map.put(Pattern.compile(Pattern.quote(emoticon)), codePoint);
    }

    private static String replaceEmoticons(String text) {
        try {
            // HashMap order is unspecified, so entries are sorted longest first. When one emoticon
            // contains another, as ":)" inside ":))", the longer one is replaced first.
            List<Map.Entry<Pattern, Integer>> entries =
                    new ArrayList<Map.Entry<Pattern, Integer>>(emoticonMap.entrySet());
            Collections.sort(entries, new Comparator<Map.Entry<Pattern, Integer>>() {
                @Override
                public int compare(Map.Entry<Pattern, Integer> a, Map.Entry<Pattern, Integer> b) {
                    // pattern() returns the quoted form, which is the emoticon plus four
                    // characters, so sorting on it still orders by emoticon length; ties keep
                    // whatever order the HashMap gave.
                    return b.getKey().pattern().length() - a.getKey().pattern().length();
                }
            });
            for (Iterator iterator = entries.iterator(); iterator.hasNext(); ) {
                java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
                // Passing the quoted pattern text to replaceAll still matches literally. Replaced
                // characters are outside ASCII, so later, shorter emoticons cannot match inside
                // them.
                text = text.replaceAll(((Pattern) entry.getKey()).pattern(),
                        new String(Character.toChars(((Integer) entry.getValue()).intValue())));
            }

        } catch (Exception exception) {

        }
        // Runs even when the catch above ended replacement early, logging whatever text resulted.
        Log.d("SmiledText", (new StringBuilder("String: ")).append(text).toString());
        return text;
    }

    /**
     * Null gives an empty string; other text goes through the full sorted replacement.
     */
    public static String smilify(String text) {
        if (text == null)
            return "";
        else
            return replaceEmoticons(text);
    }

    /**
     * Same result as smilify for every input.
     */
    public static String smilifyNullable(String text) {
        if (text == null)
            return "";
        else
            return replaceEmoticons(text);
    }
}
