/*
 * Stand-in for Glide 3's Request (com.a.a.h): one load, handed to its Target and then begun.
 */
package com.a.a.h;

public interface Request {
    void begin();
}
