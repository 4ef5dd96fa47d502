/*
 * Base record holding a type string and a numeric id, which together define equality and hashing.
 */
package com.velnerel.model.basic;

import android.support.annotation.Nullable;

import java.io.Serializable;

public class ID implements Serializable {

    public enum ObjectType { post, tribution, user, comment, rating }

    public String type;
    public long id;

    /**
     * Equal when it is the same instance, or any ID subclass with the same id and type; a null
     * type matches only a null type.
     */
    @Override
    public boolean equals(Object other) {
        return other == this || other instanceof ID
                && id == ((ID) other).id
                && equals(type, ((ID) other).type);
    }

    /**
     * Uses only id, which equal objects share; for example, id 4294967297 XORs to 4294967296, and
     * the int cast makes that 0.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Null-tolerant compare: two nulls are equal, while one null against a value is not.
     */
    public static boolean equals(@Nullable final Object a, @Nullable final Object b) {
        return (a == b) || (a != null && a.equals(b));
    }
}
