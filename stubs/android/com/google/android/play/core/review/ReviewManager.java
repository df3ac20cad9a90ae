// Stand-in for Play Core 1.x review (com.google.android.play.core.review): without the Play Store the review flow completes at once.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() { return new Task<>(new ReviewInfo(), null); }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) { return new Task<>(null, null); }
}
