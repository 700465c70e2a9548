/*
 * Checks whether a string has the shape of a Java floating-point literal without parsing it. The
 * scan trims characters up to space at both ends and skips one sign. It then reads either a
 * hexadecimal mantissa after 0x, or decimal digits with an optional fraction, or the words NaN or
 * Infinity. An optional exponent (p for hex, e for decimal) and one f or d suffix are checked
 * last.
 */
package unnamed;

public abstract class NumberStrings extends StringConversions {
    // Accepts the decimal and hexadecimal floating-point forms, NaN and Infinity, with optional f/d suffix
    public static final boolean isParsableDouble(String str) {
        int end = str.length() - 1;
        int start;
        // Characters at or below space count as whitespace, as in String.trim; an empty or
        // all-whitespace string returns false.
        for (start = 0; start <= end && str.charAt(start) <= ' '; start++) {}
        if (start > end) {
            return false;
        }
        for (; end > start && str.charAt(end) <= ' '; end--) {}
        if (str.charAt(start) == '+' || str.charAt(start) == '-') {
            start++;
        }
        if (start > end) {
            return false;
        }
        boolean hex;
        if (str.charAt(start) == '0') {
            int next = start + 1;
            if (next > end) {
                // A lone zero after the optional sign is valid, so "-0" returns true.
                return true;
            }
            // OR-ing with space folds case, so both x and X match 120.
            if ((str.charAt(next) | ' ') == 120) {
                start += 2;
                int pos;
                for (pos = start; pos <= end; pos++) {
                    char cCharAt = str.charAt(pos);
                    // Subtracting and masking to 16 bits turns characters below the range into
                    // large values, so one unsigned comparison tests 0-9 and another tests a-f
                    // after case folding.
                    if (((cCharAt - '0') & 65535) >= 10 && (((cCharAt | ' ') - 'a') & 65535) >= 6) {
                        break;
                    }
                }
                boolean hasIntegerDigits = start != pos;
                if (pos <= end) {
                    boolean hasFractionDigits;
                    if (str.charAt(pos) == '.') {
                        pos++;
                        int fractionEnd;
                        for (fractionEnd = pos; fractionEnd <= end; fractionEnd++) {
                            char cCharAt = str.charAt(fractionEnd);
                            if (((cCharAt - '0') & 65535) >= 10 && (((cCharAt | ' ') - 'a') & 65535) >= 6) {
                                break;
                            }
                        }
                        hasFractionDigits = pos != fractionEnd;
                        pos = fractionEnd;
                    } else {
                        hasFractionDigits = false;
                    }
                    // A hex mantissa needs digits before or after the point, so "0x." fails while
                    // "0x.8p1" passes.
                    if (hasIntegerDigits || hasFractionDigits) {
                        start = pos;
                    } else {
                        start = -1;
                    }
                } else {
                    // Reaching the end inside the mantissa fails because a hex literal needs a p
                    // exponent: "0x1F" is rejected, while "0x1Fp0" continues.
                    start = -1;
                }
                if (start == -1 || start > end) {
                    return false;
                }
                hex = true;
            } else {
                hex = false;
            }
        } else {
            hex = false;
        }
        if (!hex) {
            int pos;
            for (pos = start; pos <= end && ((str.charAt(pos) - '0') & 65535) < 10; pos++) {}
            boolean hasIntegerDigits = start != pos;
            if (pos > end) {
                start = pos;
            } else {
                boolean hasFractionDigits;
                if (str.charAt(pos) == '.') {
                    pos++;
                    for (start = pos; start <= end && ((str.charAt(start) - '0') & 65535) < 10; start++) {}
                    hasFractionDigits = pos != start;
                } else {
                    start = pos;
                    hasFractionDigits = false;
                }
                // With no digits on either side, the rest must be NaN or Infinity, matched first
                // by remaining length (3 or 8) and then by position; "-Infinity" passes this way.
                if (!hasIntegerDigits && !hasFractionDigits) {
                    String special;
                    if (end == start + 2) {
                        special = "NaN";
                    } else if (end == start + 7) {
                        special = "Infinity";
                    } else {
                        special = null;
                    }
                    if (special == null || StringSearch.indexOf(str, special, start, false) != start) {
                        start = -1;
                    } else {
                        start = end + 1;
                    }
                }
            }
            if (start == -1) {
                return false;
            }
            if (start > end) {
                return true;
            }
        }
        // The parse of "1.5f" reaches this point with start on the f.
        int exponentPos = start + 1;
        int marker = str.charAt(start) | ' ';
        if (marker != (hex ? 112 : 101)) {
            // Without an exponent, only a single final f or d may follow, and only in decimal:
            // "1.5f" passes, "1.5ff" fails.
            return !hex && (marker == 102 || marker == 100) && exponentPos > end;
        }
        if (exponentPos > end) {
            return false;
        }
        if (str.charAt(exponentPos) == '+' || str.charAt(exponentPos) == '-') {
            exponentPos = start + 2;
            if (exponentPos > end) {
                return false;
            }
        }
        // A sign with no digits, as in "1e+", was already rejected above; "1e5" and "1e-5" reach
        // the end here and return true.
        for (; exponentPos <= end && ((str.charAt(exponentPos) - '0') & 65535) < 10; exponentPos++) {}
        if (exponentPos > end) {
            return true;
        }
        // After the exponent digits a single f or d suffix is allowed, as in "2e10d" or "0x1p3f";
        // with no exponent digits, as in "1e+f", it is rejected.
        if (exponentPos == end && ((str.charAt(exponentPos - 1) - '0') & 65535) < 10) {
            int suffix = str.charAt(exponentPos) | ' ';
            return suffix == 102 || suffix == 100;
        }
        return false;
    }
}
