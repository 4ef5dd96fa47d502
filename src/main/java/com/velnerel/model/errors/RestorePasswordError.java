/*
 * Error body for password restore with a detail string and two message lists.
 */
package com.velnerel.model.errors;

import java.util.List;

public class RestorePasswordError {

    public String detail;
    public List<String> identification;
    public List<String> non_field_errors;

    /**
     * Checks in a fixed order: detail, then the first identification message, then the first
     * non_field_errors message, else an empty string; detail null with identification ["x"] gives
     * "x".
     */
    public String getFirstError() {
        return detail != null ? detail : identification != null && !identification.isEmpty()
                ? identification.get(0)
                : non_field_errors != null && !non_field_errors.isEmpty()
                ? non_field_errors.get(0)
                : "";
    }
}
