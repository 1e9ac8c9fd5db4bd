/*
 * Key holding a String, which reports String.class as its value class.
 */
package com.github.prirezo.command.framework.util.key;

public class StringKey extends Key<String> {
    @SuppressWarnings("WeakerAccess")
    public static final Class VALUE_CLASS = String.class;

    public StringKey(String value) {
        super(value, VALUE_CLASS);
    }
}
