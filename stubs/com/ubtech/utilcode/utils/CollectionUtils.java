// Replacement of the outside utility library the code imports as "...utilcode.utils": only the
// members the SDK calls.
package com.ubtech.utilcode.utils;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * @return true for null or an empty collection
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
