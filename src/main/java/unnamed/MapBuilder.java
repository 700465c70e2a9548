package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Kotlin mapOf(vararg pairs): insertion order, a later duplicate key wins. */
public final class MapBuilder {
    public static Map build(Pair... pairs) {
        LinkedHashMap map = new LinkedHashMap();
        for (Pair p : pairs) map.put(p.first, p.second);
        return map;
    }

    /** Kotlin Map.toList(): the entries as Pairs, in iteration order. */
    public static java.util.List toPairList(Map map) {
        java.util.ArrayList out = new java.util.ArrayList();
        for (Object e : map.entrySet()) out.add(new Pair(((Map.Entry) e).getKey(), ((Map.Entry) e).getValue()));
        return out;
    }
}
