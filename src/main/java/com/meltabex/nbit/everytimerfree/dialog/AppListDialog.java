/*
 * Shows a dialog listing installed apps that have a launch intent, optionally narrowed by the
 * static AppItem.filter and sorted by AppItem.comparator. onCreate binds the list to
 * AppListAdapter and starts LoadAppsTask. The task hides the list behind a loading view, builds
 * the items on a worker thread through loadItems, then refreshes the adapter and reveals the list.
 * Tapping a row copies that app's package name, label and icon into the selected fields and
 * dismisses the dialog. Cancel dismisses without touching them, so the getters keep their earlier
 * values.
 */
package com.meltabex.nbit.everytimerfree.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meltabex.nbit.everytimerfree.AppItem;
import com.meltabex.nbit.everytimerfree.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppListDialog extends Dialog {

    private View loadingView;
    private LinearLayout appListContainer = null;
    /**
     * Assigned lazily inside loadItems on the worker thread and reused there for launch-intent,
     * icon and label lookups.
     */
    private PackageManager packageManager;
    private AppListAdapter adapter = null;
    private ListView listView = null;
    private Button cancelButton = null;
    /**
     * These three hold either the last tapped row or whatever the setters stored; they stay null
     * if neither has happened.
     */
    private String selectedPackage = null;
    private String selectedLabel = null;
    private Drawable selectedIcon = null;
    private Context context;


    public AppListDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Swaps between the loading panel and the list container. The views are looked up in onCreate,
     * so this must not run before it.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            loadingView.setVisibility(View.VISIBLE);
            appListContainer.setVisibility(View.GONE);
        } else {
            appListContainer.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Each call starts a new task, and loadItems clears the list before rebuilding it, so repeated
     * loads do not duplicate rows.
     */
    private void loadApps() {
        new LoadAppsTask().execute();
    }

    public Drawable getSelectedIcon() {
        return selectedIcon;
    }

    public String getSelectedLabel() {
        return selectedLabel;
    }

    public String getSelectedPackage() {
        return selectedPackage;
    }

    public void setSelectedIcon(Drawable icon) {
        selectedIcon = icon;
    }

    public void setSelectedLabel(String label) {
        selectedLabel = label;
    }

    public void setSelectedPackage(String packageName) {
        selectedPackage = packageName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_applist);
        appListContainer = findViewById(R.id.ll_applist);
        loadingView = findViewById(R.id.loading_container);
        listView = findViewById(R.id.listview_apps);
        adapter = new AppListAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes appItems directly, which matches the rows because getCount
                // and getView read the same list.
                setSelectedPackage(adapter.appItems.get(position).packageName);
                setSelectedLabel(adapter.appItems.get(position).label);
                setSelectedIcon(adapter.appItems.get(position).icon);

                // The three values are stored before dismissing, so they are already readable when
                // the dialog closes.
                dismiss();
            }
        });


        cancelButton = findViewById(R.id.btn_set_app_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // Runs last because setLoading needs the container views found above.
        loadApps();
    }

    /**
     * Caches a row's icon and label views in the row's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public ImageView icon;
        public TextView label;
    }

    private class AppListAdapter extends BaseAdapter {
        private ArrayList<AppItem> appItems = null;
        /**
         * Queried once and then kept, so later loads only re-run the filter and launch-intent
         * checks.
         */
        private List<ApplicationInfo> installedApps = null;
        private Context context;

        public AppListAdapter(Context context) {
            this.context = context;
            this.appItems = new ArrayList<AppItem>();
        }

        public void loadItems() {
            if (installedApps == null) {
                packageManager = AppListDialog.this.context.getPackageManager();
                installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            }

            // prepare runs once per load, before accept is asked about each app.
            AppItem.AppFilter filter = AppItem.filter;
            if (filter != null) {
                filter.prepare();
            }

            // Cleared first, so each load replaces the previous result.
            appItems.clear();
            for (ApplicationInfo app : installedApps) {
                if (filter != null && !filter.accept(app)) {
                    continue;
                }

                // Only list apps that have a launch intent
                Intent launchIntent = packageManager.getLaunchIntentForPackage(app.packageName);
                if (launchIntent == null) continue;

                AppItem item = new AppItem();
                item.icon = app.loadIcon(packageManager);
                item.label = app.loadLabel(packageManager).toString();
                item.packageName = app.packageName;

                appItems.add(item);
            }

            // Sorting after the whole list is built gives the final display order in one pass.
            Collections.sort(appItems, AppItem.comparator);
        }

        @Override
        public int getCount() {
            return appItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder viewHolder = null;
            // Inflates a new row only when the ListView has no view to recycle, and stores a
            // holder for reuse.
            if (rowView == null) {
                rowView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.dialog_list_item_apps, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = rowView.findViewById(R.id.app_icon);
                viewHolder.label = rowView.findViewById(R.id.app_name);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }

            AppItem item = appItems.get(position);
            if (item.icon != null) {
                viewHolder.icon.setImageDrawable(item.icon);
            }
            viewHolder.label.setText(item.label);

            return rowView;
        }
    }

    /**
     * Only doInBackground runs on a worker thread. onPreExecute and onPostExecute run on the main
     * thread, so the view changes happen there.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            setLoading(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            adapter.loadItems();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Notifies the adapter before the list becomes visible, so it appears already filled.
            adapter.notifyDataSetChanged();
            setLoading(false);
        }
    }
}
