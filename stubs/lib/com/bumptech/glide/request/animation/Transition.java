/*
 * Stand-in for Glide 3's Transition (com.bumptech.glide.request.animation): what happens to the view as a
 * loaded picture comes into it.
 */
package com.bumptech.glide.request.animation;

import android.view.View;

public interface Transition<R> {
    void transition(View view);
}
