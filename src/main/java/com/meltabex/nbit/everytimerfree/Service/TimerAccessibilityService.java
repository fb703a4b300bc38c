/*
 * Declares an accessibility service whose callbacks are empty, so events and interruptions are
 * received and ignored.
 */
package com.meltabex.nbit.everytimerfree.Service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * This app's accessibility service, with spoken feedback. The home screen lets app timers be
 * added once the user has enabled it; it does nothing else.
 */
public class TimerAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
