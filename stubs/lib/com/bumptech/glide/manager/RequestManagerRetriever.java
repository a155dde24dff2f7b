/*
 * Stand-in for Glide 3's RequestManagerRetriever (com.bumptech.glide.manager): finds or adds the request
 * manager fragment of an activity and gives the activity's RequestManager, tied to that fragment's
 * RequestTracker. Other contexts share one manager that follows no lifecycle.
 */
package com.bumptech.glide.manager;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.HashMap;
import java.util.Map;

public final class RequestManagerRetriever {
    static final String FRAGMENT_TAG = "com.bumptech.glide.manager";
    private static final RequestManagerRetriever INSTANCE = new RequestManagerRetriever();

    /** Fragments added but not yet in their fragment manager (the add runs later on the main looper). */
    private final Map<FragmentManager, RequestManagerFragment> pending = new HashMap<>();
    private final Map<android.support.v4.app.FragmentManager, SupportRequestManagerFragment> pendingSupport =
            new HashMap<>();
    private RequestManager applicationManager;

    public static RequestManagerRetriever get() {
        return INSTANCE;
    }

    /**
     * Glide 3 unwraps a ContextWrapper to reach an activity inside it, sends calls from background
     * threads to the application's manager and refuses a destroyed activity; none of this happens
     * here, so a wrapped activity gets the shared manager.
     */
    public RequestManager get(Context context) {
        if (context instanceof FragmentActivity) {
            return get((FragmentActivity) context);
        }
        if (context instanceof Activity) {
            return get((Activity) context);
        }
        // Glide 3 makes the application's manager once; here it is made again whenever the
        // Application changes.
        if (applicationManager == null || applicationManager.context != context.getApplicationContext()) {
            applicationManager = new RequestManager(Glide.get(), null, context.getApplicationContext());
        }
        return applicationManager;
    }

    public RequestManager get(FragmentActivity activity) {
        SupportRequestManagerFragment fragment =
                getSupportRequestManagerFragment(activity.getSupportFragmentManager());
        if (fragment.requestManager == null) {
            fragment.requestManager = new RequestManager(Glide.get(), fragment.requestTracker, activity);
        }
        return fragment.requestManager;
    }

    public RequestManager get(Activity activity) {
        RequestManagerFragment fragment = getRequestManagerFragment(activity.getFragmentManager());
        if (fragment.requestManager == null) {
            fragment.requestManager = new RequestManager(Glide.get(), fragment.requestTracker, activity);
        }
        return fragment.requestManager;
    }

    RequestManagerFragment getRequestManagerFragment(final FragmentManager fm) {
        RequestManagerFragment current = (RequestManagerFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (current == null) {
            current = pending.get(fm);
        }
        if (current == null) {
            current = new RequestManagerFragment();
            pending.put(fm, current);
            fm.beginTransaction().add(current, FRAGMENT_TAG).commitAllowingStateLoss();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pending.remove(fm);
                }
            });
        }
        return current;
    }

    SupportRequestManagerFragment getSupportRequestManagerFragment(
            final android.support.v4.app.FragmentManager fm) {
        SupportRequestManagerFragment current =
                (SupportRequestManagerFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (current == null) {
            current = pendingSupport.get(fm);
        }
        if (current == null) {
            current = new SupportRequestManagerFragment();
            pendingSupport.put(fm, current);
            fm.beginTransaction().add(current, FRAGMENT_TAG).commitAllowingStateLoss();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pendingSupport.remove(fm);
                }
            });
        }
        return current;
    }
}
