/*
 * Key holding a Boolean, which reports Boolean.class as its value class.
 */
package com.github.prirezo.command.framework.util.key;

public class BooleanKey extends Key<Boolean> {
    @SuppressWarnings("WeakerAccess")
    public static final Class VALUE_CLASS = Boolean.class;

    public BooleanKey(Boolean value) {
        super(value, VALUE_CLASS);
    }
}
