/*
 * Wraps a matcher that sits on a hit, together with its input; the value and groups read that
 * matcher, and next searches with a fresh matcher.
 */
package unnamed;

import java.util.regex.Matcher;

/** One regex match (Kotlin MatchResult): whole value, groups and the next match. */
public final class RegexMatch {
    public final Matcher matcher;
    public final CharSequence input;

    public RegexMatch(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }

    public GroupList groups() {
        return new GroupList(matcher);
    }

    public String getValue() {
        return matcher.group();
    }

    public RegexMatch next() {
        // An empty match moves one extra char so the search can't loop; e.g. an empty hit at 3
        // resumes at 4.
        int nextIndex = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
        // Beyond the end nothing is left to search, and find would throw.
        if (nextIndex > input.length()) return null;
        return IoUtils.findMatch(matcher.pattern().matcher(input), nextIndex, input);
    }
}
