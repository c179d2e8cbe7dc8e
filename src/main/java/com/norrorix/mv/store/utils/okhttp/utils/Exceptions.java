/*
 * Helper that always throws IllegalArgumentException with the given message.
 */
package com.norrorix.mv.store.utils.okhttp.utils;

/**
 * 抛出异常类
 *
 */
public class Exceptions {
    public static void illegalArgument(String msg) {
        throw new IllegalArgumentException(msg);
    }

}
