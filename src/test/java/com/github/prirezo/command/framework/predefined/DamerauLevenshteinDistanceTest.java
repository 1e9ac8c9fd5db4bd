/*
 * Checks edit distances for equal strings, a substitution, an adjacent swap, an insertion, a
 * deletion and empty strings. Every case uses one instance, so any state kept between calls would
 * show up as a wrong result.
 */
package com.github.prirezo.command.framework.predefined;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DamerauLevenshteinDistanceTest {
    @Test
    void countsEditsOnOneInstance() {
        final DamerauLevenshteinDistance distance = new DamerauLevenshteinDistance();

        assertEquals(0, distance.compute("help", "help"));
        assertEquals(1, distance.compute("help", "hell"));
        assertEquals(1, distance.compute("help", "hepl"));
        assertEquals(1, distance.compute("config", "confiig"));
        assertEquals(1, distance.compute("config", "conig"));
        assertEquals(3, distance.compute("", "abc"));
        assertEquals(3, distance.compute("abc", ""));
        // A transposition with an insertion between: unrestricted Damerau-Levenshtein gives 2, not 3.
        assertEquals(2, distance.compute("ca", "abc"));
    }
}
