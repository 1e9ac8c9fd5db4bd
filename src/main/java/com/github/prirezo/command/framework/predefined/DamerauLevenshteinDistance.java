/*
 * Computes the Damerau-Levenshtein distance, counting insertions, deletions, substitutions and
 * swaps of adjacent characters, by filling a table with one extra border row and column. The da
 * array lives across calls and maps each char to the last row of stringA where that char appeared.
 * compute clears it at the start of each call.
 */
package com.github.prirezo.command.framework.predefined;

import com.github.prirezo.command.framework.stuff.StringDistanceAlgorithm;

import java.util.Arrays;

/**
 * A simple (and perhaps, not very efficient) implementation of
 * Damerau-Levenshtein string distance algorithm.
 */
public class DamerauLevenshteinDistance implements StringDistanceAlgorithm {
    /**
     * Sized to cover every char value, so any char can be used directly as an index.
     */
    private int[] da;

    /**
     * Returns Integer.MAX_VALUE when called with no arguments.
     */
    private int min(int... numbers) {
        int min = Integer.MAX_VALUE;

        for (int num : numbers) {
            if (num < min) {
                min = num;
            }
        }

        return min;
    }

    @Override
    public int compute(String stringA, String stringB) {
        if (da == null) {
            da = new int[65536];
        } else {
            Arrays.fill(da, 0);
        }

        char[] charsA = stringA.toCharArray();
        char[] charsB = stringB.toCharArray();

        int[][] dist = new int[charsA.length + 2][charsB.length + 2];
        // A sentinel larger than any real distance. It fills the extra border so that the swap
        // term never picks a border cell.
        int maxDist = charsA.length + charsB.length;

        dist[0][0] = maxDist;

        for (int i = 0; i <= charsA.length; ++i) {
            dist[i + 1][0] = maxDist;
            dist[i + 1][1] = i;
        }

        for (int i = 0; i <= charsB.length; ++i) {
            dist[0][i + 1] = maxDist;
            dist[1][i + 1] = i;
        }

        for (int i = 1; i <= charsA.length; ++i) {
            int db = 0;

            for (int j = 1; j <= charsB.length; ++j) {
                // lastRowA and lastColB point at the latest earlier match that could form a
                // swapped pair, and zero points into the sentinel border. For "ca" against "ac"
                // this term gives 1, where plain edit distance gives 2.
                int lastRowA = da[charsB[j - 1]];
                int lastColB = db;
                int cost = charsA[i - 1] == charsB[j - 1] ? 0 : 1;

                if (cost == 0) {
                    db = j;
                }

                dist[i + 1][j + 1] = min(
                        dist[i][j] + cost,
                        dist[i + 1][j] + 1,
                        dist[i][j + 1] + 1,
                        dist[lastRowA][lastColB] + (i - lastRowA - 1) + (j - lastColB - 1) + 1
                );
            }

            da[charsA[i - 1]] = i;
        }

        return dist[charsA.length + 1][charsB.length + 1];
    }
}
