// Stand-in for Play Core 1.x review (com.google.android.play.core.review): a granted review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
}
