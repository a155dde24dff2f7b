/*
 * Stand-in for SecureKeys' SecureEnvironment: the app's keys (its ad unit ids) are hidden from a
 * reader and stay hidden; this holds no key and answers an empty string.
 */
package com.u.securekeys;

public final class SecureEnvironment {
    public static String a(String key) {
        return "";
    }
}
