package app.util;

import java.util.List;

public final class EqualityUtils {

    /** Null-safe equals: two nulls are equal. */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** Same size and equal elements in the same order; two nulls are equal. */
    public static boolean areListsEqual(List<?> first, List<?> second) {
        if (first == null || second == null) {
            return first == second;
        }
        if (first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < first.size(); i++) {
            if (!areEqual(first.get(i), second.get(i))) {
                return false;
            }
        }
        return true;
    }
}
