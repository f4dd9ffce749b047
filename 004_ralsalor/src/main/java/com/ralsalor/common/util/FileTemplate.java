package com.ralsalor.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class represents a template of text. An initial text can be tokenized
 * with placeholders that are individually replaced with strings. After all
 * replacements are done the resulting text can be simply retrieved as string
 * for writing to an output stream or it can be converted to bytes in the UTF-8
 * encoding for hashing.
 */
public class FileTemplate {
    public static final String TOKEN_PREFIX = "${";
    public static final String TOKEN_SUFFIX = "}";

    /**
     * Reluctant match, so "${a}-${b}" yields the names "a" and "b" rather than one name "a}-${b".
     * "${}" never matches because a name needs at least one character.
     */
    private static final Pattern pattern = Pattern.compile("\\$\\{(.+?)\\}");

    private String templateString = null;
    private final Map<String, String> tokenMap = new HashMap<String, String>();

    /**
     * Creates a new template from the given text.
     *
     * @param template the text to set as template
     */
    public FileTemplate(String template) {
        templateString = template;
    }

    /**
     * Adds a replacement string for the parameter with the given name. All
     * occurrences of a parameter token "${" + name + "}" in the template will
     * be replaced with replacement.
     *
     * @param  tokenName name of the parameter, e.g., HostName
     * @param  replacement string value that will replace the token occurrences
     */
    public void replaceToken(String tokenName, String replacement) {
        // A null value is stored as the literal text "null", the same text String.valueOf would
        // give.
        if (replacement == null) {
            replacement = "null";
        }

        /* Add replacement only if parameter name has not been added previously.
         * This is to preserve that only the first replacement counts.
         */
        if (!tokenMap.containsKey(tokenName)) {
            tokenMap.put(tokenName, replacement);
        }
    }

    /**
     * Adds the string representation of the given integer as the replacement
     * for the token with the given name.
     *
     * @param  tokenName replacement token's name
     * @param  replacement value whose string form will replace the token
     *         occurrences
     */
    public void replaceToken(String tokenName, int replacement) {
        replaceToken(tokenName, String.valueOf(replacement));
    }

    /**
     * Each entry goes through the first-wins rule, so names already set by earlier calls keep
     * their values.
     */
    public void replaceTokens(Map<String, String> tokenValues) {
        for (Map.Entry<String, String> tokenValue : tokenValues.entrySet()) {
            replaceToken(tokenValue.getKey(), tokenValue.getValue());
        }
    }

    public void replaceToken(String tokenName, long replacement) {
        replaceToken(tokenName, String.valueOf(replacement));
    }

    public void replaceToken(String tokenName, boolean replacement) {
        replaceToken(tokenName, String.valueOf(replacement));
    }

    public void replaceToken(String tokenName, URL replacement) {
        replaceToken(tokenName, replacement.toExternalForm());
    }

    public String getContent() {
        // Substitution runs on every call and never changes templateString, so tokens added later
        // still take effect.
        return replaceTokens(tokenMap, templateString);
    }

    /**
     * @deprecated Use getContent instead.
     */
    @Override
    @Deprecated
    public String toString() {
        return getContent();
    }

    public byte[] getBytesInUTF8() {
        try {
            return getContent().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Unsupported Encoding. Error msg: " + e.getMessage()); // Should never be thrown
        }
    }

    public boolean containsTokens() {
        // Also true for a "${" that came in through a replacement value, not only for tokens left
        // unresolved.
        return getContent().contains(TOKEN_PREFIX);
    }

    public static String toToken(String key) {
        return TOKEN_PREFIX + key + TOKEN_SUFFIX;
    }

    public static boolean isToken(String token) {
        return token.startsWith(TOKEN_PREFIX) && token.endsWith(TOKEN_SUFFIX);
    }

    public static String replaceToken(String token, String tokenValue, String text) {
        Map<String, String> tokens = new HashMap<String, String>();
        tokens.put(token, tokenValue);
        return replaceTokens(tokens, text);
    }

    /**
     * Using Regular Expression match token inside text and replace it with the
     * additional information
     */
    public static String replaceTokens(Map<String, String> tokenValues, String text) {
        Matcher matcher = pattern.matcher(text);
        StringBuffer buffer = new StringBuffer();

        while (matcher.find()) {
            String tokenName = matcher.group(1); // group(1) is the name without the surrounding ${ }
            String replacement = tokenValues.get(tokenName);
            /* Replacement string found only if parameter name has been added previously.
             */
            if (replacement == null && !isToken(tokenName)) {
                replacement = tokenValues.get(toToken(tokenName));
            }
            if (replacement != null) {
                // Appending the value directly keeps '$' and '\' in it literal. As
                // appendReplacement's argument they would be read as group references and escapes.
                // Tokens with no value stay in the text unchanged.
                matcher.appendReplacement(buffer, ""); //$NON-NLS-1$
                buffer.append(replacement);
            }
        }

        matcher.appendTail(buffer);
        return buffer.toString();
    }
}
