/*
 * Stand-in for the maker's utility library, which no registry serves: only the isNull
 * overloads that this library calls, written from their callers.
 */
package com.dranenex.myqdp.server.utils;

import java.util.Collection;
import java.util.Map;

public class StringUtils {

    /**
     * null、空串或只有空白时为真
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNull(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNull(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNull(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
