package com.telbetix.kokos.sdk.variable;

import com.telbetix.kokos.sdk.model.KokosUser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves ${NAME} placeholders in settings text: first from the JVM system properties, then from
 * the process environment. An unknown placeholder is left as written.
 */
public class VariableManager {

    public static final String USER_VARIABLE = "USER";

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)}");

    public static String resolve(String text) {
        return resolve(text, null);
    }

    /**
     * As {@link #resolve(String)}, with ${USER} standing for the given user's name, so a library
     * path can point into that user's own workspace.
     */
    public static String resolveRuntimeVariables(String text, KokosUser user) {
        return resolve(text, user);
    }

    private static String resolve(String text, KokosUser user) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String name = matcher.group(1);
            String value;
            if (user != null && USER_VARIABLE.equals(name)) {
                value = user.getUsername();
            } else {
                value = System.getProperty(name, System.getenv(name));
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
