package com.bumptech.glide.manager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.util.Util;

import java.util.HashSet;

/**
 * A simple fragment that can be used to co-opt the lifecycle events of the
 * {@link android.app.Activity} or {@link Fragment} to which it is attached.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class RequestManagerFragment extends Fragment {

    final FragmentLifecycle lifecycle = new NoOpLifecycle();
    /**
     * Children join in their onAttach and leave in onDetach; a set keeps a repeated add from
     * counting twice.
     */
    private final HashSet<RequestManagerFragment> childRequestManagerFragments =
            new HashSet<>();
    private RequestManagerFragment parentRequestManagerFragment;
    final RequestTracker requestTracker;
    RequestManager requestManager;


    /**
     * Only the public no-arg constructor below can be used by the framework to re-create the
     * fragment, so it must stay.
     */
    @SuppressLint("ValidFragment")
    private RequestManagerFragment(RequestTracker tracker) {
        this.requestTracker = tracker;
    }

    public RequestManagerFragment() {
        this(new RequestTracker());
    }

    /**
     * Registers this fragment as a child of the request manager fragment that the retriever
     * holds for the attached activity, unless it is that fragment itself.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Assumes the retriever returns a fragment here; the add below dereferences it.
        parentRequestManagerFragment =
                RequestManagerRetriever.get().getRequestManagerFragment(getActivity().getFragmentManager());
        if (parentRequestManagerFragment != this) {
            parentRequestManagerFragment.childRequestManagerFragments.add(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The null check covers a detach with no completed attach, and clearing the field makes a
        // second detach harmless.
        if (parentRequestManagerFragment != null) {
            parentRequestManagerFragment.childRequestManagerFragments.remove(this);
            parentRequestManagerFragment = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle event goes to the tracker after the framework's own handling has run.
        requestTracker.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        requestTracker.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the tracker destroyed, so listeners added after this get onDestroy at once.
        requestTracker.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        // Without a request manager there is nothing to trim; otherwise the level goes unchanged
        // to both caches.
        if (requestManager != null) {
            Glide glide = requestManager.glide;
            Util.assertMainThread();
            glide.memoryCache.trimMemory(level);
            glide.bitmapPool.trimMemory(level);
        }
    }

    @Override
    public void onLowMemory() {
        // Ignored while no request manager has been set.
        if (requestManager != null) {
            requestManager.onLowMemory();
        }
    }

    /**
     * An empty implementation of {@link FragmentLifecycle} interface.
     */
    final class NoOpLifecycle implements FragmentLifecycle {
        private NoOpLifecycle() {
        }
    }
}
