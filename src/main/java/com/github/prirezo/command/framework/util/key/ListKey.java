/*
 * Key holding a list of strings. Its value class is the raw List.class, since generic type
 * arguments are erased.
 */
package com.github.prirezo.command.framework.util.key;

import java.util.List;

@SuppressWarnings("unchecked")
public class ListKey extends Key<List<String>> {
    @SuppressWarnings("WeakerAccess")
    public static final Class VALUE_CLASS = List.class;

    public ListKey(List<String> value) {
        super(value, VALUE_CLASS);
    }
}
