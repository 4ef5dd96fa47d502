/*
 * One page of results, with a total count and next and previous strings.
 */
package com.velnerel.model;

import java.util.List;

public class RestList<T> {

    public long count;
    public String next;
    public String previous;
    public List<T> results;

    /**
     * Null or empty results give null for any index; on a non-empty list an out-of-range index
     * still throws IndexOutOfBoundsException.
     */
    public T get(int index) {
        if (results == null || results.isEmpty()) return null;
        return results.get(index);
    }

    public T first() {
        return this.get(0);
    }
}
