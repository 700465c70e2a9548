package unnamed;

import java.util.Locale;

/** Sort keys of an InstalledAppInfo: kind 0 the system flag (user apps first), kind 1 the lower-cased label;
 * kind 3 the text of a RegexMatch. */
public final class FieldSelector implements ValueSelector {
    public final int kind;

    public FieldSelector(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0:
                return ((InstalledAppInfo) value).system;
            case 3:
                // a regex match's whole text (Kotlin MatchResult::value)
                return ((RegexMatch) value).getValue();
            default:
                return ((InstalledAppInfo) value).label.toLowerCase(Locale.ROOT);
        }
    }
}
