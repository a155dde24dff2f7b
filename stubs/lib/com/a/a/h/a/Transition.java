/*
 * Stand-in for Glide 3's Transition (com.a.a.h.a): what happens to the view as a loaded picture
 * comes into it.
 */
package com.a.a.h.a;

import android.view.View;

public interface Transition<R> {
    void transition(View view);
}
