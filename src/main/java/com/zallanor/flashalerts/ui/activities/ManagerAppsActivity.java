/*
 * Builds a row for every activity that answers the launcher intent and marks the row chosen when
 * the stored list already holds its package. The rows are shown in a ListView. Each tap flips one
 * row, adds or removes the matching entry in both the stored list and NotificationService's list,
 * writes the whole list back and redraws the rows.
 */
package com.zallanor.flashalerts.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallanor.flashalerts.R;
import com.zallanor.flashalerts.model.ApplicationInfo;
import com.zallanor.flashalerts.model.ApplicationInfoToShow;
import com.zallanor.flashalerts.services.NotificationService;
import com.zallanor.flashalerts.ui.adapter.ApplicationAdapter;
import com.zallanor.flashalerts.ultis.SharePreferenceUtils;

import java.util.ArrayList;

/**
 * Lists the launchable apps, with the chosen ones checked. A tap flips an app in the stored list
 * and in the running NotificationService's list.
 */
public class ManagerAppsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private final ArrayList<ApplicationInfoToShow> apps = new ArrayList<>();
    private ArrayList<ApplicationInfo> chosen;
    private ApplicationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_apps);
        setTitle(R.string.choose_apps);
        // The list read here is the one edited and written back on each tap, so later taps on this
        // screen build on earlier ones.
        chosen = SharePreferenceUtils.getInstance(this).getAppList();
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            // contains works because ApplicationInfo compares by package name; an app with several
            // launcher activities gets one row for each of them.
            apps.add(new ApplicationInfoToShow(info.loadLabel(pm).toString(), packageName, info.loadIcon(pm),
                    chosen.contains(new ApplicationInfo(packageName))));
        }
        adapter = new ApplicationAdapter(this, R.layout.row_app_layout, apps);
        ListView list = findViewById(R.id.lvApps);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ApplicationInfoToShow app = apps.get(position);
        app.setSelected(!app.isSelected());
        if (app.isSelected()) {
            chosen.add(app.toApplicationInfo());
            NotificationService.addAppList(app);
        } else {
            // remove drops the first equal entry, and the whole list is written back below, so the
            // saved state follows every tap.
            chosen.remove(app.toApplicationInfo());
            NotificationService.removeAppList(app);
        }
        SharePreferenceUtils.getInstance(this).setAppList(chosen);
        adapter.notifyDataSetChanged();
    }
}
