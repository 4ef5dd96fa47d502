package com.velnerel.dispatcher;

import com.velnerel.model.gcm.GCMMessage;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that will be called for the given topics
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Handle {
    Topic[] value();
    GCMMessage.Action[] action() default {};
}
