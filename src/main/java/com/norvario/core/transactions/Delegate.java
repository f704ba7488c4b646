package com.norvario.core.transactions;

import com.norvario.core.kmodels.Functionality;

/**
 * A piece of work to run later, e.g. a click action or a step before or after a download.
 */
public interface Delegate {
    void execute();

    /**
     * Runs the delegate for a social media item's functionality. Plain delegates just execute;
     * SocialMediaDelegate opens its link.
     */
    default void go(Functionality functionality) {
        execute();
    }
}
