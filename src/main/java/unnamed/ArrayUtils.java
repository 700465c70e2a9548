/*
 * Static helpers for Object arrays: copying a range, concatenating elements into one string
 * through IoUtils.appendElement, wrapping an array as a List, and sorting into a List without
 * reordering the caller's array.
 */
package unnamed;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public abstract class ArrayUtils extends IoUtils {
    /**
     * Copies elements from index i2 up to i3 (exclusive) into the target starting at i; an i3
     * below i2 gives a negative length, which System.arraycopy rejects.
     */
    public static final void copyRange(Object[] objArr, Object[] objArr2, int i, int i2, int i3) {
        System.arraycopy(objArr, i2, objArr2, i, i3 - i2);
    }

    public static String joinToString(Object[] objArr) {
        StringBuilder sb2 = new StringBuilder();
        sb2.append("");
        int i = 0;
        for (Object obj : objArr) {
            i++;
            if (i > 1) {
                sb2.append((CharSequence) "");
            }
            IoUtils.appendElement(sb2, obj, null);
        }
        sb2.append((CharSequence) "");
        return sb2.toString();
    }

    public static List toList(Object[] objArr) {
        return Arrays.asList(objArr);
    }

    public static List sortedList(Object[] objArr, Comparator comparator) {
        // An empty array is wrapped as it is; otherwise only the copy is sorted, so the input
        // order never changes.
        if (objArr.length != 0) {
            Object[] result = Arrays.copyOf(objArr, objArr.length);
            if (result.length > 1) {
                Arrays.sort(result, comparator);
                objArr = result;
            } else {
                objArr = result;
            }
        }
        List asList = Arrays.asList(objArr);
        return asList;
    }
}
