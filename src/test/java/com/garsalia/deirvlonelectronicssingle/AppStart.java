/*
 * Finds the launcher activity through the package manager instead of naming it, runs it through
 * its startup lifecycle, then walks the window's view tree to print visible texts and renders it
 * to a PNG. Native graphics mode is what lets draw put real pixels in the bitmap. It asserts
 * nothing and fails only if launching, drawing or writing the file throws.
 */
package com.garsalia.deirvlonelectronicssingle;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import java.io.FileOutputStream;

/**
 * Starts the app as Android does (the manifest's launcher intent) under Robolectric, prints the
 * texts of its first screen and saves a picture of it to target/start-screen.png.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
    @Test
    public void start() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is resolved by name, so the test follows whichever activity the manifest marks
        // as launcher. If there is none, launch is null and getComponent throws.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and makes the window visible, so the decor view is laid
        // out before it is measured and drawn.
        Activity screen = Robolectric.buildActivity(main, launch).setup().get();
        // Runs tasks posted during startup, so views they change are printed and drawn in their
        // final state.
        shadowOf(getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("Started " + main.getSimpleName() + ":");
        print(root);
        // The bitmap takes the decor view's laid-out size. createBitmap throws if either size is
        // zero.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png"))
        {
            // PNG is lossless, so the quality argument has no effect on it.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-screen.png");
    }

    private static void print(View v)
    {
        // A view that is INVISIBLE or GONE is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE)
            return;
        // Buttons and EditTexts are TextViews, so their texts are printed too. Views with empty
        // text are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
    }
}
