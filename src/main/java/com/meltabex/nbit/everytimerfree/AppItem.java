/*
 * Holds the icon, label and package of one app, with a shared optional filter and a label
 * comparator for sorting the app list.
 */
package com.meltabex.nbit.everytimerfree;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import java.text.Collator;
import java.util.Comparator;

/**
 * One launchable app of AppListDialog.
 */
public class AppItem {

    /**
     * Picks which installed apps AppListDialog lists; prepare() runs before each pass.
     */
    public interface AppFilter {
        void prepare();

        boolean accept(ApplicationInfo info);
    }

    // No filter is set, so every launchable app is listed
    public static AppFilter filter = null;

    // Orders apps by label, as the user reads them
    public static final Comparator<AppItem> comparator = new Comparator<AppItem>() {
        // Collator compares by the default locale's rules, so case and accents sort as the user's
        // language expects rather than by char code.
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(AppItem a, AppItem b) {
            return collator.compare(a.label, b.label);
        }
    };

    public Drawable icon;
    public String label;
    public String packageName;
}
