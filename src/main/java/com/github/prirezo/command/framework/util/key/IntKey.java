/*
 * Key holding an Integer, with Integer.class as its value class.
 */
package com.github.prirezo.command.framework.util.key;

public class IntKey extends Key<Integer> {
    @SuppressWarnings("WeakerAccess")
    public static final Class VALUE_CLASS = Integer.class;

    public IntKey(Integer value) {
        super(value, VALUE_CLASS);
    }
}
