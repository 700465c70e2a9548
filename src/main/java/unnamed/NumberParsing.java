/*
 * Parses decimal text to Integer or Long, returning null instead of throwing for empty text, a
 * lone sign, a non-digit or a value outside the type's range. Both methods build the value as a
 * negative number, which lets the most negative value parse even though it has no positive
 * counterpart. The sign is applied at the end.
 */
package unnamed;

public abstract class NumberParsing extends NumberStrings {
    public static Integer toIntOrNull(String str) {
        int length = str.length();
        if (length == 0) {
            return null;
        }

        int result = 0;
        char firstChar = str.charAt(0);
        // Positive input may only reach -MAX_VALUE before the final negation; a leading '-' lowers
        // the limit to MIN_VALUE.
        int limit = -Integer.MAX_VALUE;
        int index;
        boolean isNegative;
        // Any first char from '0' upward starts the digit loop, so a letter there is rejected by
        // Character.digit; any lower char must be a sign.
        if (firstChar >= '0') {
            isNegative = false;
            index = 0;
        } else {
            index = 1;
            if (length == 1) {
                return null;
            }
            if (firstChar == '-') {
                limit = Integer.MIN_VALUE;
                isNegative = true;
            } else {
                if (firstChar != '+') {
                    return null;
                }
                isNegative = false;
            }
        }

        // Starts at the radix-36 limit and is narrowed to limit / 10 the first time it is crossed.
        int limitBeforeMul = -59652323;
        for (; index < length; index++) {
            // Character.digit also accepts non-ASCII decimal digits, so those parse too.
            int digit = Character.digit((int) str.charAt(index), 10);
            if (digit < 0) {
                return null;
            }
            // Guards the multiply: a result below limit / 10 would overflow when multiplied by 10.
            if (result < limitBeforeMul) {
                if (limitBeforeMul != -59652323) {
                    return null;
                }
                limitBeforeMul = limit / 10;
                if (result < limitBeforeMul) {
                    return null;
                }
            }
            int multiplied = result * 10;
            // Example: "2147483648" reaches -214748364, and -2147483640 is below -2147483647 + 8,
            // so it returns null. With a leading '-' the limit is MIN_VALUE, the check passes, and
            // -2147483648 is returned.
            if (multiplied < limit + digit) {
                return null;
            }
            result = multiplied - digit;
        }

        if (isNegative) {
            return result;
        }
        // Negating is safe here because a positive parse never goes below -MAX_VALUE.
        return -result;
    }

    /**
     * Parses the string as a [Long] number and returns the result
     * or `null` if the string is not a valid representation of a number.
     */
    public static Long toLongOrNull(String str) {
        int length = str.length();
        if (length == 0) {
            return null;
        }

        int index = 0;
        char firstChar = str.charAt(0);
        long limit = -Long.MAX_VALUE;
        boolean isNegative;
        if (firstChar >= '0') {
            isNegative = false;
        } else {
            if (length == 1) {
                return null;
            }
            if (firstChar == '-') {
                limit = Long.MIN_VALUE;
                isNegative = true;
                index = 1;
            } else {
                if (firstChar != '+') {
                    return null;
                }
                isNegative = false;
                index = 1;
            }
        }

        // Same negative accumulation and two-stage limit as toIntOrNull, with long arithmetic.
        long result = 0L;
        // Starts at the radix-36 limit and is narrowed to limit / 10 the first time it is crossed.
        long limitBeforeMul = -256204778801521550L;
        for (; index < length; index++) {
            int digit = Character.digit((int) str.charAt(index), 10);
            if (digit < 0) {
                return null;
            }
            if (result < limitBeforeMul) {
                if (limitBeforeMul != -256204778801521550L) {
                    return null;
                }
                limitBeforeMul = limit / 10L;
                if (result < limitBeforeMul) {
                    return null;
                }
            }
            long multiplied = result * 10L;
            long digitValue = digit;
            if (multiplied < limit + digitValue) {
                return null;
            }
            result = multiplied - digitValue;
        }

        if (isNegative) {
            return result;
        }
        return -result;
    }
}
