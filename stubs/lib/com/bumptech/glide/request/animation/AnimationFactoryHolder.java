/*
 * Stand-in for Glide 3's ViewAnimation transition (com.bumptech.glide.request.animation): runs an
 * animation made by its AnimationFactory on the view the picture comes into.
 */
package com.bumptech.glide.request.animation;

import android.view.View;
import android.view.animation.Animation;

public class AnimationFactoryHolder<R> implements Transition<R> {
    private final AnimationFactory animationFactory;

    AnimationFactoryHolder(AnimationFactory animationFactory) {
        this.animationFactory = animationFactory;
    }

    @Override
    public void transition(View view) {
        view.clearAnimation();
        view.startAnimation(animationFactory.createAnimation());
    }

    interface AnimationFactory {
        Animation createAnimation();
    }
}
