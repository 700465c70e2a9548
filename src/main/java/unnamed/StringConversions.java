package unnamed;

/** Root of the Kotlin string-helper facade chain (StringOps, NumberParsing, NumberStrings). */
public abstract class StringConversions {
}
