/*
 * Unchecked exception for states the caller deems impossible. Each constructor prepends PREFIX, so
 * the explanation should complete the sentence that PREFIX starts.
 */
package com.github.prirezo.command.framework.util;

public class ShouldNeverHappen extends RuntimeException {
    public ShouldNeverHappen(String explanation) {
        super(PREFIX + explanation);
    }

    public ShouldNeverHappen(String explanation, Exception cause) {
        super(PREFIX + explanation, cause);
    }

    public static final String PREFIX = "this should never happen because ";
}
