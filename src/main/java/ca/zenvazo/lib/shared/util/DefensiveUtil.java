/*
 * Copies a set into a new one from AppCompatUtil.createSet; null input yields an empty set.
 */
package ca.zenvazo.lib.shared.util;

import java.util.Set;

/**
 * Common defensive coding Utility class.
 */
public class DefensiveUtil {

    public static <T> Set<T> copySet(Set<T> set) {
        Set<T> copy = AppCompatUtil.createSet();
        if (set != null) {
            copy.addAll(set);
        }
        return copy;
    }
}
