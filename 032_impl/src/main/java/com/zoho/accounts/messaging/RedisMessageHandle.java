package com.zoho.accounts.messaging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public static method, taking the received RedisMessageProto.IAMNotification, that a
 * notification may name as its target (handler class and method). RedisMessageHandler invokes
 * no other method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RedisMessageHandle {
}
