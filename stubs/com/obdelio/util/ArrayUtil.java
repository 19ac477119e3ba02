// Stands in for the host editor's API: array helpers.
package com.obdelio.util;

import java.util.Arrays;

/**
 * Array helpers.
 */
public final class ArrayUtil
{
    /**
     * Returns a copy of array, one longer, with item inserted at index (0..array.length).
     */
    public static <T> T[] insert(T[] array, int index, T item)
    {
        T[] result = Arrays.copyOf(array, array.length + 1);
        System.arraycopy(array, index, result, index + 1, array.length - index);
        result[index] = item;
        return result;
    }
}
