/*
 * Stand-in for Glide 3's RequestManagerRetriever (com.a.a.e): finds or adds the request manager
 * fragment of an activity and gives the activity's RequestManager (j_2), tied to that fragment's
 * RequestTracker. Other contexts share one manager that follows no lifecycle.
 */
package com.a.a.e;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.a.a.Glide;
import com.a.a.j_2;

import java.util.HashMap;
import java.util.Map;

public final class RequestManagerRetriever {
    static final String FRAGMENT_TAG = "com.a.a.manager";
    private static final RequestManagerRetriever INSTANCE = new RequestManagerRetriever();

    /** Fragments added but not yet in their fragment manager (the add runs later on the main looper). */
    private final Map<FragmentManager, RequestManagerFragment> pending = new HashMap<>();
    private final Map<android.support.v4.app.FragmentManager, SupportRequestManagerFragment> pendingSupport =
            new HashMap<>();
    private j_2 applicationManager;

    public static RequestManagerRetriever get() {
        return INSTANCE;
    }

    public j_2 get(Context context) {
        if (context instanceof FragmentActivity) {
            return get((FragmentActivity) context);
        }
        if (context instanceof Activity) {
            return get((Activity) context);
        }
        if (applicationManager == null || applicationManager.a != context.getApplicationContext()) {
            applicationManager = new j_2(Glide.get(), null, context.getApplicationContext());
        }
        return applicationManager;
    }

    public j_2 get(FragmentActivity activity) {
        SupportRequestManagerFragment fragment =
                getSupportRequestManagerFragment(activity.getSupportFragmentManager());
        if (fragment.requestManager == null) {
            fragment.requestManager = new j_2(Glide.get(), fragment.requestTracker, activity);
        }
        return (j_2) fragment.requestManager;
    }

    public j_2 get(Activity activity) {
        RequestManagerFragment fragment = getRequestManagerFragment(activity.getFragmentManager());
        if (fragment.requestManager == null) {
            fragment.requestManager = new j_2(Glide.get(), fragment.requestTracker, activity);
        }
        return (j_2) fragment.requestManager;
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
