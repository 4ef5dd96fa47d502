/*
 * Sign-up error body with one message list per form field (username, email, password, beta_key,
 * full_name), plus non_field_errors.
 */
package com.velnerel.model.errors;

import java.util.ArrayList;

public class SignUpError {

    public ArrayList<String> non_field_errors;
    public ArrayList<String> username;
    public ArrayList<String> email;
    public ArrayList<String> password;
    public ArrayList<String> beta_key;
    public ArrayList<String> full_name;
}
