/*
 * Sign-in error body with an error string and an error_description.
 */
package com.velnerel.model.errors;

public class SignInError {

    public String error;
    public String error_description;
}
