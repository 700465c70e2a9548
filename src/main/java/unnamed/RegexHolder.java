package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Kotlin Regex over java.util.regex. Kind 1 is the word packs' noise pattern: a Latin abbreviation with its dot,
 * i.e. part-of-speech tags such as "n. " or "adj.".
 */
public final class RegexHolder {
    public final Object pattern;

    public RegexHolder(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    public RegexHolder(int kind) {
        this.pattern = Pattern.compile("[A-Za-z]+\\.\\s*");
    }

    /** The first match at or after start, or null. */
    public RegexMatch find(CharSequence input, int start) {
        Matcher matcher = ((Pattern) pattern).matcher(input);
        return IoUtils.findMatch(matcher, start, input);
    }
}
