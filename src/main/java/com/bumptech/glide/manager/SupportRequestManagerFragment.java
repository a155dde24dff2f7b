package com.bumptech.glide.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;

import com.bumptech.glide.RequestManager;

import java.util.HashSet;

/**
 * A simple fragment that can be used to co-opt the lifecycle events of the
 * {@link android.app.Activity} or {@link Fragment} to which it is attached.
 */
public final class SupportRequestManagerFragment extends Fragment {

    final FragmentLifecycle lifecycle = new NoOpLifecycle();
    /**
     * Children join in their onAttach and leave in onDetach; a set keeps a repeated add from
     * counting twice.
     */
    private final HashSet<SupportRequestManagerFragment> childRequestManagerFragments =
            new HashSet<>();
    private SupportRequestManagerFragment parentRequestManagerFragment;
    final RequestTracker requestTracker;
    RequestManager requestManager;

    /**
     * The framework re-creates fragments through the public no-arg constructor, so that one must
     * remain.
     */
    @SuppressLint("ValidFragment")
    private SupportRequestManagerFragment(RequestTracker tracker) {
        this.requestTracker = tracker;
    }

    public SupportRequestManagerFragment() {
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
                RequestManagerRetriever.get().getSupportRequestManagerFragment(getActivity().getSupportFragmentManager());
        if (parentRequestManagerFragment != this) {
            parentRequestManagerFragment.childRequestManagerFragments.add(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Safe on a detach with no completed attach; clearing the field makes a repeat detach a
        // no-op.
        if (parentRequestManagerFragment != null) {
            parentRequestManagerFragment.childRequestManagerFragments.remove(this);
            parentRequestManagerFragment = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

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

        // After this the tracker is destroyed, and listeners added later get onDestroy
        // immediately.
        requestTracker.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // Unlike the framework fragment variant, this one has no onTrimMemory handling; low memory
        // is the only trim signal forwarded.
        super.onLowMemory();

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
