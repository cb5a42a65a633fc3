/*
 * Stand-in for AVLoadingIndicatorView (com.wang.avi), which no registry here serves. The app only
 * inflates it and sets its visibility, so the platform's indeterminate spinner does its work.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The library's indicator extends View and draws the animation named by its indicatorName
 * attribute. This stub ignores that attribute and lacks show and hide.
 */
public class AVLoadingIndicatorView extends ProgressBar {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
