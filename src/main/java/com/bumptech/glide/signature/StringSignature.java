package com.bumptech.glide.signature;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * String signature that can be used to invalidate data cached on disk with a known key,
 * but different signature.
 */
public final class StringSignature implements Key {

    private final String signature;

    /**
     * @param signature must be non-null and should change with the data that is to be invalidated.
     */
    public StringSignature( String signature) {
        // Rejecting null up front lets equals, hashCode and updateDigest use the field without
        // checks.
        if (signature == null) {
            throw new NullPointerException("Signature cannot be null!");
        }
        this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equal only to another StringSignature with the same text; the class is final, so no
        // subclass can take part.
        if (o == null || getClass() != o.getClass()) return false;

        StringSignature that = (StringSignature) o;

        return signature.equals(that.signature);
    }

    @Override
    public int hashCode() {
        // Matches equals, so equal signatures land in the same cache bucket.
        return signature.hashCode();
    }

    @Override
    public void updateDigest( MessageDigest messageDigest)
            throws UnsupportedEncodingException {
        // A fixed UTF-8 encoding keeps the digest the same whatever the device's default charset;
        // Java always supports UTF-8, so the declared exception does not arise.
        messageDigest.update(signature.getBytes("UTF-8"));
    }

    @Override
    public String toString() {
        return "StringSignature{" +
                "signature='" + signature + '\'' +
                '}';
    }
}
