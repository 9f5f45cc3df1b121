/*
 * Unboxes a list of Integer into a new int array of the same length and order; a null element
 * throws NullPointerException.
 */
package com.norlabex.weishuo.motion.util;

import java.util.List;

public class IntegerUtil {
    public static int[] convertIntegerListToArray(List<Integer> integerList) {
        if (integerList.isEmpty()) {
            return new int[0];
        }
        int[] arr = new int[integerList.size()];
        for (int i = 0; i < integerList.size(); ++i) {
            arr[i] = integerList.get(i);
        }
        return arr;
    }
}
