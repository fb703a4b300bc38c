/*
 * Builds the launcher activity, or the one named by the activity system property, with the intent
 * that selects it, then sets it up as a started screen. It then walks the decor view to print the
 * visible texts and draws the whole window into a bitmap saved as a PNG.
 */
package com.meltabex.nbit.everytimerfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a phone would, with Robolectric as the host: the launcher activity, or the
 * activity named by -Dactivity (e.g. AddTimerActivity, which only an explicit intent reaches).
 * Prints the texts on screen and saves a PNG of it in target/.
 * Run: mvn -q test -Dtest=StartApp [-Dactivity=MainActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final String PACKAGE = "com.meltabex.nbit.everytimerfree";

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "");
        // With no property, the package manager's launch intent is used. A name is taken as a
        // class in the Activity subpackage: an unknown name fails in Class.forName, and a class
        // that is not an Activity fails in asSubclass.
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE)
                : new Intent().setClassName(PACKAGE, PACKAGE + ".Activity." + name);
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activityClass.getSimpleName());
        printTexts(screen);
        // Native graphics mode makes draw() produce real pixels. The qualifiers give a 360 by 640
        // dp screen at 2 px per dp, so 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and writing fails if target/ does not
        // exist. PNG is lossless, so the quality of 100 has no effect.
        String png = "target/" + activityClass.getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved in " + png);
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so the whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Only non-empty texts with some part inside the visible window are printed, in
        // depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
