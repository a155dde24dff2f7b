/*
 * Stand-in for Glide 3's Request (com.bumptech.glide.request): one load, handed to its Target and then begun.
 */
package com.bumptech.glide.request;

public interface Request {
    /**
     * Glide 3's Request also has methods to pause, clear and query it; this one can only begin.
     */
    void begin();
}
