package com.meltabex.nbit.everytimerfree.Service;

import android.service.notification.NotificationListenerService;

/**
 * This app's notification listener. The home screen lets app timers be added once the user has
 * enabled it; it does nothing else.
 */
public class TimerNotificationListener extends NotificationListenerService {
}
