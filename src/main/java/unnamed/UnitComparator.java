package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;

/** Orders Pair(unitId, words) by the unit's position in the pack's title map; unknown units last. */
public final class UnitComparator implements Comparator {
    public final ArrayList order;

    public UnitComparator(Map titles) {
        this.order = new ArrayList(titles.keySet());
    }

    @Override
    public final int compare(Object a, Object b) {
        return Integer.compare(position(((Pair) a).first), position(((Pair) b).first));
    }

    private int position(Object unit) {
        int i = order.indexOf(unit);
        return i < 0 ? Integer.MAX_VALUE : i;
    }
}
