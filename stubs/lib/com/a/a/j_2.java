/*
 * Stand-in for Glide 3's RequestManager as the app calls it (obfuscated j_2 in com.a.a): starts a load
 * of a String (a content:// or file Uri, or a file path), a Uri, or, through a(Integer.class), a
 * drawable resource id given later to d_2.b(Object).
 */
package com.a.a;

import android.content.Context;
import android.net.Uri;

import com.a.a.e.LifecycleListenerRegistry;

public final class j_2 extends RequestManager {
    public final Context a;

    public j_2(Glide glide, LifecycleListenerRegistry lifecycle, Context context) {
        super(glide, lifecycle);
        this.a = context;
    }

    public d_2 a(String uriOrPath) {
        return new d_2(this).b((Object) uriOrPath);
    }

    public d_2 a(Uri uri) {
        return new d_2(this).b((Object) uri);
    }

    /** The model (of this class) follows with d_2.b(Object). */
    public d_2 a(Class<?> modelClass) {
        return new d_2(this);
    }
}
