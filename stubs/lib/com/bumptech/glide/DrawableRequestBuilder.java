/*
 * Stand-in for Glide 3's DrawableRequestBuilder (com.bumptech.glide): one load of a model (a String naming
 * a content:// or file Uri or a file path, a Uri, or a drawable resource id) into an ImageView or a
 * Target. The picture is read on the calling thread, without any cache; when it cannot be read, the view
 * keeps the picture it had.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.AnimationTransitionFactory;
import com.bumptech.glide.request.animation.TransitionFactory;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.InputStream;

public class DrawableRequestBuilder {
    private final RequestManager manager;
    private Object model;
    private TransitionFactory<Drawable> animation;
    private boolean centerCrop;

    DrawableRequestBuilder(RequestManager manager) {
        this.manager = manager;
    }

    /** Fade the picture in (as AnimationTransitionFactory decides). */
    public DrawableRequestBuilder crossFade() {
        animation = new AnimationTransitionFactory<>(manager.context, android.R.anim.fade_in);
        return this;
    }

    /** f(), g(), h(): cache options; this stand-in keeps no cache, so they change nothing. */
    public DrawableRequestBuilder f() {
        return this;
    }

    public DrawableRequestBuilder g() {
        return this;
    }

    public DrawableRequestBuilder h() {
        return this;
    }

    /** Crop the picture to fill the view. */
    public DrawableRequestBuilder centerCrop() {
        centerCrop = true;
        return this;
    }

    /** The signature names the version of the model; with no cache there is nothing to tell apart. */
    public DrawableRequestBuilder signature(Key signature) {
        return this;
    }

    public DrawableRequestBuilder load(Object model) {
        this.model = model;
        return this;
    }

    /**
     * Glide 3's into(ImageView) must be called on the main thread and throws otherwise; this stub
     * makes no such check.
     */
    public Target<Drawable> into(ImageView view) {
        Target<Drawable> target = new GlideDrawableImageViewTarget(view);
        runRequest(target, view);
        return target;
    }

    public Target<Drawable> into(Target<Drawable> target) {
        runRequest(target, null);
        return target;
    }

    private void runRequest(final Target<Drawable> target, final ImageView view) {
        Request request = new Request() {
            @Override
            public void begin() {
                target.onLoadStarted(null);
                Drawable picture = read();
                if (picture == null) {
                    target.onLoadFailed(null);
                    return;
                }
                // Glide 3 crops the bitmap with a transformation and leaves the view's scale type
                // alone; here the view's scale type is set instead, so a load into a plain Target
                // is not cropped.
                if (view != null && centerCrop) {
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                if (view != null && animation != null) {
                    // One load gives one picture, fresh from its source.
                    animation.build(false, true).transition(view);
                }
                target.onResourceReady(picture);
            }
        };
        target.setRequest(request);
        manager.track(target);
        request.begin();
    }

    /** The picture of the model, or null when it cannot be read. */
    private Drawable read() {
        Context context = manager.context;
        try {
            if (model instanceof Integer) {
                return ContextCompat.getDrawable(context, (Integer) model);
            }
            Uri uri = model instanceof Uri ? (Uri) model : null;
            if (model instanceof String) {
                uri = Uri.parse((String) model);
                if (uri.getScheme() == null) {
                    uri = Uri.fromFile(new File((String) model));
                }
            }
            if (uri == null) {
                return null;
            }
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Missing file, no such row or resource, no picture in it: the load fails.
            return null;
        }
    }
}
