/*
 * Starts the app's first screen and reports what it shows rather than asserting on it. It resolves
 * the launcher activity through the package manager and builds it with Robolectric. It then prints
 * the visible texts ordered by their height on screen and renders the window to a PNG. NATIVE
 * graphics mode makes the drawing produce real pixels.
 */
package com.oppo.safe;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the phone would: the manifest's MAIN/LAUNCHER activity, then prints the texts
 * on the screen from top to bottom and writes a picture of the window to target/screen.png.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.prepare();
        // setPackage limits the match to this app's own activities.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        assertFalse("The manifest declares no MAIN/LAUNCHER activity yet", found.isEmpty());
        // If there are several launcher activities, the first one the package manager returns is
        // used.
        String name = found.get(0).activityInfo.name;
        // Naming the class makes the intent explicit while keeping the action and category a
        // launcher would send.
        launch.setClassName(RuntimeEnvironment.getApplication(), name);

        // The cast is unchecked, so a name that is not an Activity subclass fails only at run
        // time.
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name), launch)
                .setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();

        System.out.println("Started " + name + ", the screen from top to bottom:");
        List<TextView> texts = new ArrayList<>();
        collectTexts(root, texts);
        // List.sort is stable, so texts at the same height keep the depth-first order in which
        // they were collected.
        texts.sort((a, b) -> Integer.compare(top(a), top(b)));
        for (TextView text : texts) {
            System.out.println("  " + text.getText());
        }

        // createBitmap rejects a zero width or height, so a window that was never laid out still
        // yields a 1×1 picture.
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory; target/ must exist, as it does under
        // Maven, or opening the file fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }

    private static void collectTexts(View view, List<TextView> texts) {
        // A view that is invisible or gone hides its whole subtree, so the walk stops here instead
        // of collecting texts that are not drawn.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static int top(View view) {
        int[] location = new int[2];
        // Index 1 holds the y coordinate; index 0 is x.
        view.getLocationOnScreen(location);
        return location[1];
    }
}
