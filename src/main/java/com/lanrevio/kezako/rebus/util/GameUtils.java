package com.lanrevio.kezako.rebus.util;

import java.util.ArrayList;

public class GameUtils {

    /**
     * Items per row, top to bottom: one row up to 3, two rows up to 8, else three rows, split as
     * evenly as possible with the larger rows first. E.g. 4 gives [2, 2], 7 gives [4, 3] and 10
     * gives [4, 3, 3]. Rows hold at most 4 items for a count up to 12.
     */
    public static ArrayList<Integer> getRepartitionPhoneme(int count) {
        int rows = count <= 3 ? 1 : (count <= 8 ? 2 : 3);
        ArrayList<Integer> repartition = new ArrayList<>(rows);
        for (int i = 0; i < rows; i++) {
            repartition.add(count / rows + (i < count % rows ? 1 : 0));
        }
        return repartition;
    }

    /**
     * Edit distance where an insertion, a deletion, a substitution or a swap of two adjacent
     * letters each cost 1, e.g. "CHAPEAU" and "CHAPAEU" are at distance 1.
     */
    public static int getDamerauLevenshteinDistance(String a, String b) {
        int[][] d = new int[a.length() + 1][b.length() + 1];
        for (int i = 0; i <= a.length(); i++) {
            d[i][0] = i;
        }
        for (int j = 0; j <= b.length(); j++) {
            d[0][j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
                if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1)) {
                    d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
                }
            }
        }
        return d[a.length()][b.length()];
    }
}
