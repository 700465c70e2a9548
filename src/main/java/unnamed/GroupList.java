package unnamed;

import java.util.AbstractList;
import java.util.regex.Matcher;

/** Kotlin groupValues: group i's text, or "" when the group did not take part. */
public final class GroupList extends AbstractList {
    public final Matcher matcher;

    public GroupList(Matcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public int size() {
        return matcher.groupCount() + 1;
    }

    @Override
    public Object get(int index) {
        String group = matcher.group(index);
        return group == null ? "" : group;
    }
}
