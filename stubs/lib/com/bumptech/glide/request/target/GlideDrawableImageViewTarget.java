/*
 * Stand-in for Glide 3's GlideDrawableImageViewTarget (com.bumptech.glide.request.target): shows a loaded
 * picture in an ImageView, and runs it while the activity is started when it is animated (a GIF). A failed
 * load leaves the view as it was.
 */
package com.bumptech.glide.request.target;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class GlideDrawableImageViewTarget extends BaseTarget<Drawable> {
    private final ImageView view;
    private Drawable resource;

    public GlideDrawableImageViewTarget(ImageView view) {
        this.view = view;
    }

    @Override
    public void onResourceReady(Drawable resource) {
        this.resource = resource;
        view.setImageDrawable(resource);
        onStart();
    }

    @Override
    public void onStart() {
        if (resource instanceof Animatable) {
            ((Animatable) resource).start();
        }
    }

    @Override
    public void onStop() {
        if (resource instanceof Animatable) {
            ((Animatable) resource).stop();
        }
    }
}
