/*
 * Stores preset settings, then resolves the main activity from the package's launch intent and
 * starts it visible. It checks that the screen's texts and a layout's visibility match those
 * stored values, and then draws the window into a bitmap.
 */
package com.zallanor.flashalerts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app as the launcher does and saves a picture of its screen: target/screen.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp-xhdpi")
public class StartTest extends AppTest {

    @Test
    public void launcherStartsMainScreenWithStoredSettings() throws Exception {
        // commit() writes the values synchronously, so they are stored before the activity reads
        // them.
        prefs().edit().putBoolean("flash_alert", true)
                .putBoolean("FristInstall", false).putInt("sms_on", 200).putInt("battery", 35).putInt("manager_flash", 1).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(main, launch).setup().visible().get();

        // The stored 200 under sms_on should show as "200 ms", and 35 under battery as "35%".
        assertEquals("200 ms", text(activity, R.id.tvOnLength));
        assertEquals("35%", text(activity, R.id.tvBatteryPercent));
        assertEquals(activity.getString(R.string.frontflash), text(activity, R.id.tvManagerFlash));
        assertEquals(activity.getString(R.string.btnDisable), text(activity, R.id.ivEnableAll));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lr1).getVisibility());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist under the working directory, or opening the
        // stream throws. PNG is lossless, so the quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
