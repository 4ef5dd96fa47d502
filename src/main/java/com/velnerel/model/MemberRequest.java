/*
 * Request by a user for a channel, with a message, creation time and a State of approved, denied
 * or pending.
 */
package com.velnerel.model;

import com.velnerel.model.basic.ID;

import java.util.Date;

public class MemberRequest extends ID {

    public User user;
    public Channel channel;
    public String message;
    public MemberRequest.State state;
    public Date created_at;

    public enum State { approved, denied, pending }
}
