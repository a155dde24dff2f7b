/*
 * Stand-in for Glide 3's Key (com.bumptech.glide.load): something that identifies a load's data, such as the
 * StringSignature of the app's version.
 */
package com.bumptech.glide.load;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public interface Key {
    void updateDigest(MessageDigest messageDigest) throws UnsupportedEncodingException;
}
