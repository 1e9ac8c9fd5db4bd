/*
 * Mutable typed value holder with a fixed value class. The constructor accepts a null value, while
 * setValue rejects null.
 */
package com.github.prirezo.command.framework.util.key;

import java.util.Objects;

public abstract class Key<T> {
    /**
     * Each subclass sets this from its own VALUE_CLASS.
     */
    private final Class valueClass;
    private T value;

    Key(T value, Class valueClass) {
        Objects.requireNonNull(valueClass, "keyClass is null");
        this.value = value;
        this.valueClass = valueClass;
    }

    public final Class valueClass() {
        return valueClass;
    }

    @SuppressWarnings("WeakerAccess")
    public final T value() {
        return value;
    }

    public final void setValue(T value) {
        Objects.requireNonNull(value, "value is null");
        this.value = value;
    }
}
