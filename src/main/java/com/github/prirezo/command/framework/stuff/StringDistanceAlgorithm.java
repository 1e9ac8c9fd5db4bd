package com.github.prirezo.command.framework.stuff;

/**
 * A function that computes distance between two strings.
 */
@FunctionalInterface
public interface StringDistanceAlgorithm {
    /**
     * Functional interface, so a lambda or method reference can supply it.
     */
    int compute(String s1, String s2);
}
