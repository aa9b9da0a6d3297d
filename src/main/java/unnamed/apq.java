package unnamed;

import java.util.Comparator;

/**
 * Orders Konfig rows named "Rule_<n>_<k>" by the rule number n, then by the chunk number k, as
 * numbers (so Rule_1_10 follows Rule_1_9). Another name throws.
 */
public class apq implements Comparator<zr> {
    @Override
    public int compare(zr left, zr right) {
        String[] l = left.c().split("_");
        String[] r = right.c().split("_");
        int byRule = Integer.compare(Integer.parseInt(l[1]), Integer.parseInt(r[1]));
        return byRule != 0 ? byRule : Integer.compare(Integer.parseInt(l[2]), Integer.parseInt(r[2]));
    }
}
