/*
 * Error body holding only a list of non_field_errors messages.
 */
package com.velnerel.model.errors;

import java.util.List;

public class EmailVerifyError {

    public List<String> non_field_errors;
}
