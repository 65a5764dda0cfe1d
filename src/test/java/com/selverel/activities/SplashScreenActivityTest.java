/*
 * Checks the app's start path end to end. The launcher intent must resolve to
 * SplashScreenActivity, and that activity must show the bitmap it holds in bmp, decoded from
 * splash_image. After a delay it must start the next activity and finish itself. The started
 * intent is then passed to MainMenuTest.open, so the menu check depends on that helper building
 * MainMenu from the intent.
 */
package com.selverel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.selverel.haircolor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /** The launcher shows splash_image, and after about 3 s opens MainMenu with its photo buttons. */
    @Test
    public void launchShowsSplashThenMainMenu() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity with flags 0 picks the launcher entry from the manifest that Robolectric
        // parsed. The package filter keeps other apps' launchers out of the match.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(SplashScreenActivity.class.getName(), info.activityInfo.name);
        // Building with the resolved component starts the activity the same way the launcher
        // would, instead of naming the class directly.
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();

        Bitmap shown = ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertSame(splash.bmp, shown);
        Bitmap art = BitmapFactory.decodeResource(splash.getResources(), R.drawable.splash_image);
        // Comparing the width and the centre pixel with a fresh decode shows it is the same
        // artwork, without comparing every pixel.
        assertEquals(art.getWidth(), shown.getWidth());
        assertEquals(art.getPixel(art.getWidth() / 2, art.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        // Runs whatever is already due on the main looper; the delayed start must not be among it
        // yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("not before the 3 s", shadowOf(splash).peekNextStartedActivity());
        Intent next = null;
        // Real sleeps with repeated idling let a delay that runs off the wall clock fire. The 5 s
        // cap ends the loop if nothing is ever started, and the assertion below then fails.
        for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertTrue(splash.isFinishing());
        MainMenu menu = MainMenuTest.open(next);
        assertNotNull(menu.findViewById(R.id.cameraBut));
        assertNotNull(menu.findViewById(R.id.fbBut));
    }
}
