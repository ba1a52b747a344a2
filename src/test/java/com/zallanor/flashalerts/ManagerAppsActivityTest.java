/*
 * Registers two launcher apps with Robolectric's package manager and saves one of them as the
 * chosen app. It then opens the chooser screen and checks that each row's selected state matches
 * the saved list. After tapping both rows, it checks that only the app left selected is kept, both
 * in the stored preferences and in the service's static list. The rows are found by package name,
 * not by position, so the test does not depend on the order of the list.
 */
package com.zallanor.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.zallanor.flashalerts.model.ApplicationInfo;
import com.zallanor.flashalerts.model.ApplicationInfoToShow;
import com.zallanor.flashalerts.services.NotificationService;
import com.zallanor.flashalerts.ui.activities.ManagerAppsActivity;
import com.zallanor.flashalerts.ultis.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ManagerAppsActivityTest extends AppTest {

    @Test
    public void chooserChecksSavedAppsAndTapSavesTheList() {
        // Each name is added as an answer to the ACTION_MAIN plus CATEGORY_LAUNCHER query, so that
        // query returns two entries.
        for (String name : new String[] {"com.chat", "com.mail"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = name;
            info.activityInfo.name = name + ".Main";
            info.nonLocalizedLabel = name;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
        SharePreferenceUtils.getInstance(app).setAppList(new ArrayList<>(Arrays.asList(new ApplicationInfo("com.chat"))));
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onBind(new Intent());

        ManagerAppsActivity activity = Robolectric.buildActivity(ManagerAppsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvApps);
        assertTrue(row(list, "com.chat").isSelected());
        assertFalse(row(list, "com.mail").isSelected());

        // The order matters: tapping com.mail adds it, then tapping com.chat drops it, leaving
        // exactly [com.mail].
        tap(list, "com.mail");
        tap(list, "com.chat");
        List<ApplicationInfo> expected = Arrays.asList(new ApplicationInfo("com.mail"));
        assertEquals(expected, SharePreferenceUtils.getInstance(app).getAppList());
        assertEquals(expected, NotificationService.appList);
        assertFalse(row(list, "com.chat").isSelected());
    }

    private static ApplicationInfoToShow row(ListView list, String name) {
        return (ApplicationInfoToShow) list.getItemAtPosition(position(list, name));
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((ApplicationInfoToShow) list.getItemAtPosition(i)).getName().equals(name)) {
                return i;
            }
        }
        // A name with no row fails the test with a message naming it.
        throw new AssertionError(name + " is not listed");
    }

    private static void tap(ListView list, String name) {
        int position = position(list, name);
        // No row view is passed, and the position doubles as the row id.
        list.performItemClick(null, position, position);
    }
}
