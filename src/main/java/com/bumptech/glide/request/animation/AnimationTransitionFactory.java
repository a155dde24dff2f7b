package com.bumptech.glide.request.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * A factory that produces a {@link Transition} running an animation loaded from a resource.
 *
 * @param <R> The type of the resource.
 */
public final class AnimationTransitionFactory<R> implements TransitionFactory<R> {
    private final AnimationFactoryHolder.AnimationFactory animationFactory;
    /**
     * Created on the first animated build and then reused, so every animated load shares one
     * transition.
     */
    private Transition<R> transition;

    public AnimationTransitionFactory(Context context, int animationId) {
        this(new ResourceAnimationFactory(context, animationId));
    }

    AnimationTransitionFactory(AnimationFactoryHolder.AnimationFactory animationFactory) {
        this.animationFactory = animationFactory;
    }

    @Override
    public Transition<R> build(boolean isFromMemoryCache, boolean isFirstResource) {
        // Only animates when the first flag is false and the second one is true.
        if (isFromMemoryCache || !isFirstResource) {
            // All other flag combinations get the shared no-op transition.
            return NoTransition.get();
        }

        if (transition == null) {
            transition = new AnimationFactoryHolder<R>(animationFactory);
        }
        return transition;
    }

    static final class ResourceAnimationFactory implements AnimationFactoryHolder.AnimationFactory {
        private final Context context;
        private final int animationId;

        public ResourceAnimationFactory(Context context, int animationId) {
            // The application context keeps a stored factory from retaining an activity.
            this.context = context.getApplicationContext();
            this.animationId = animationId;
        }

        @Override
        public Animation createAnimation() {
            // Loads a fresh Animation on each call, since an Animation carries its own run state.
            return AnimationUtils.loadAnimation(context, animationId);
        }
    }
}
