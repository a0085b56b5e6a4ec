/*
 * Returns the text with a grey background span over every case-insensitive match of the query,
 * where the query is used as a regular expression.
 */
package com.elvalio.itelmobiledialer.util;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class SearchHighlighter
{
    private static int highlightColor = 0xff888888;

    public static SpannableString highlightMatches(String text, String query)
    {
        // A null or empty query gives the text with no spans.
        if(TextUtils.isEmpty(query))
            return new SpannableString(text);
        Matcher matcher;
        try {
            // The first "+" becomes optional, so "+49" matches both "+49" and "49"; both sides are
            // lowercased to ignore case.
            matcher = Pattern.compile(query.replaceFirst("[+]", "[+]?").toLowerCase()).matcher(text.toLowerCase());
        } catch (PatternSyntaxException e) {
            // Queries that are not valid patterns are shown without highlighting
            return new SpannableString(text);
        }
        SpannableString highlighted;
        // The loop body is empty: each find adds one span over the match's start and end.
        for(highlighted = new SpannableString(text); matcher.find(); highlighted.setSpan(new BackgroundColorSpan(highlightColor), matcher.start(), matcher.end(), 0)) { }
        return highlighted;
    }
}
