/*
 * Loads view animations with the activity as context and plays them on views, optionally setting
 * the view to GONE when the animation ends.
 */
package com.norvario.core.base.coordinators;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.norvario.core.base.CoordinatorActivity;

public class AnimationCoordinator {

    private final CoordinatorActivity activity;

    public AnimationCoordinator(CoordinatorActivity activity) {
        this.activity = activity;
    }

    public Animation getAnimation(int animRes) {
        // Resources are resolved through the activity.
        return AnimationUtils.loadAnimation(activity, animRes);
    }

    /**
     * Plays the animation on the view, hiding the view when it ends if asked.
     */
    public void animate(Animation animation, final View view, final boolean hideAfter) {
        // An Animation holds one listener, so reusing an instance for another view moves the
        // hide-on-end to the new call.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) { }

            @Override
            public void onAnimationEnd(Animation a) {
                // GONE also frees the view's layout space.
                if (hideAfter) view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation a) { }
        });
        view.startAnimation(animation);
    }
}
