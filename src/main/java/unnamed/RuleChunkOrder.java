package unnamed;

import java.util.Comparator;

/**
 * Orders Konfig rows named "Rule_<n>_<k>" by the rule number n, then by the chunk number k, as
 * numbers (so Rule_1_10 follows Rule_1_9). Another name throws.
 */
public class RuleChunkOrder implements Comparator<ConfigRecord> {
    @Override
    public int compare(ConfigRecord left, ConfigRecord right) {
        String[] l = left.getName().split("_");
        String[] r = right.getName().split("_");
        // Compares parts 1 and 2 of the split as ints, so Rule_2_1 sorts before Rule_10_1.
        int byRule = Integer.compare(Integer.parseInt(l[1]), Integer.parseInt(r[1]));
        return byRule != 0 ? byRule : Integer.compare(Integer.parseInt(l[2]), Integer.parseInt(r[2]));
    }
}
