/*
 * Holds completion suggestions and a filter text. refilter keeps those whose content contains the
 * filter ignoring case, sorts them and stores the result in filtered.
 */
package unnamed;

import com.talvitec.language.Suggestion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SuggestionFilter {

    List<Suggestion> suggestions = new ArrayList<>();

    String filterText = "";

    /**
     * Result of the last refilter, null until refilter first runs.
     */
    Suggestion[] filtered;

    final void refilter() {
        String fullLowered = this.filterText.toLowerCase();
        this.filtered = suggestions.stream()
                .filter(x -> x.content.toLowerCase().contains(fullLowered)).sorted((el1, el2) -> {
                    // The prefix test is case-sensitive, unlike the containment filter, so only
                    // exact-case prefix matches sort first.
                    boolean el_a_startswith = el1.content.startsWith(this.filterText);
                    boolean el_b_startswith = el2.content.startsWith(this.filterText);
                    if (el_a_startswith != el_b_startswith) {
                        return el_a_startswith ? -1 : 1;
                    }
                    // Within each group, a smaller edit distance comes first. For filter "ab",
                    // "abc" (distance 1) sorts before "abcd" (distance 2).
                    return Integer.signum(
                            editDistance(this.filterText, el1.content) - editDistance(this.filterText, el2.content));
                }).toArray(Suggestion[]::new);
    }

    // Levenshtein distance
    private static int editDistance(String s1, String s2) {
        // memo[i][j] is the distance between the first i characters of s1 and the first j of s2.
        // Row and column zero count pure insertions or deletions.
        int[][] memo = new int[s1.length() + 1][s2.length() + 1];
        for (int i = 0; i <= s1.length(); i++) {
            for (int j = 0; j <= s2.length(); j++) {
                if (i == 0) {
                    memo[i][j] = j;
                } else if (j == 0) {
                    memo[i][j] = i;
                } else {
                    int a = memo[i - 1][j - 1] + (s1.charAt(i - 1) == s2.charAt(j - 1) ? 0 : 1);
                    int b = memo[i - 1][j] + 1;
                    int c = memo[i][j - 1] + 1;
                    // Takes the least of match or substitution, deletion and insertion. The orElse
                    // value is never reached with three entries.
                    memo[i][j] = Arrays.stream(new int[] {a, b, c}).min().orElse(Integer.MAX_VALUE);
                }
            }
        }
        return memo[s1.length()][s2.length()];
    }
}
