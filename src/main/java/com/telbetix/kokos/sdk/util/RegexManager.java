package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.fun.FunObject;
import com.telbetix.kokos.sdk.variable.TelbetixVariable;
import com.telbetix.kokos.sdk.variable.TelbetixVariable.TelbetixVariablePrefix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsers for the key/value notations of FUNs and SCP sources.
 */
public class RegexManager {

    private static final Pattern KEY_VALUE_BETWEEN_QUOTES = Pattern.compile("([^\\s=\"]+)\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern TELBETIX_VARIABLE = Pattern.compile("(&OG|&PA|&IN|&AM|&OA|&G00)\\.([\\w/]+)");
    private static final String TPK_LIST_SEPARATOR = "|";

    /**
     * Parses the FUN notation "Key(value) Key2(value)". Nested brackets stay in the value, so
     * "InzDat(A(1) B(2))" gives InzDat -> "A(1) B(2)". Keys keep their order; blank text gives an
     * empty map.
     */
    public static Map<String, String> parseKeyValueBetweenBrackets(String text) {
        Map<String, String> result = new LinkedHashMap<>();
        if (text == null) {
            return result;
        }
        int i = 0;
        int length = text.length();
        while (i < length) {
            int open = text.indexOf('(', i);
            if (open < 0) {
                break;
            }
            String key = text.substring(i, open).trim();
            int depth = 1;
            int j = open + 1;
            while (j < length && depth > 0) {
                char c = text.charAt(j);
                if (c == '(') {
                    depth++;
                } else if (c == ')') {
                    depth--;
                }
                j++;
            }
            String value = depth == 0 ? text.substring(open + 1, j - 1) : text.substring(open + 1);
            if (!key.isEmpty()) {
                result.put(key, value);
            }
            i = j;
        }
        return result;
    }

    /**
     * Parses attribute lists such as Nam="A" Txt="Description". Keys keep their case.
     */
    public static Map<String, String> parseKeyValueBetweenQuotes(String text) {
        Map<String, String> result = new LinkedHashMap<>();
        if (text == null) {
            return result;
        }
        Matcher matcher = KEY_VALUE_BETWEEN_QUOTES.matcher(text);
        while (matcher.find()) {
            result.put(matcher.group(1), matcher.group(2));
        }
        return result;
    }

    /**
     * The value of one Key(value) of the text, or null when the key is absent.
     */
    public static String getValueOfSpecificKeyValueBetweenBrackets(String text, String key) {
        return parseKeyValueBetweenBrackets(text).get(key);
    }

    /**
     * Parses a list of objects "T;P;K|T;P;K"; missing parts are empty.
     */
    public static List<FunObject> parseTPKList(String text) {
        List<FunObject> result = new ArrayList<>();
        if (text == null || text.isBlank()) {
            return result;
        }
        for (String entry : text.split(Pattern.quote(TPK_LIST_SEPARATOR))) {
            if (entry.isBlank()) {
                continue;
            }
            String[] parts = entry.trim().split(";", -1);
            result.add(FunObject.builder()
                    .type(parts[0])
                    .parameter(parts.length > 1 ? parts[1] : "")
                    .code(parts.length > 2 ? parts[2] : ""));
        }
        return result;
    }

    /**
     * Finds the variables (&OG.CO, &PA.X, &IN.X, &AM.UT, &OA.I/01, &G00.X) of an expression, keyed
     * by their text; names are word characters and '/', as in the OAV ids.
     */
    public static Map<String, TelbetixVariable> parseTelbetixVariableExpression(String expression) {
        Map<String, TelbetixVariable> result = new LinkedHashMap<>();
        if (expression == null) {
            return result;
        }
        Matcher matcher = TELBETIX_VARIABLE.matcher(expression);
        while (matcher.find()) {
            TelbetixVariable variable = new TelbetixVariable();
            variable.setPrefix(TelbetixVariablePrefix.get(matcher.group(1)));
            variable.setName(matcher.group(2));
            result.put(variable.toString(), variable);
        }
        return result;
    }
}
