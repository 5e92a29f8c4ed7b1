// Launcher for the stand-in kiosk server: starts it, runs the app from SplashScreen under Robolectric as its
// user would, and prints the main screen (tabs, then the first tab's sections and documents).
package com.calrolia.android.stubs.kiosk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrolia.android.MainActivity_Dynamic;
import com.calrolia.android.R;
import com.calrolia.android.SplashScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class Launch {

    public static void main(String[] args) {
        KioskServer.startDefault();
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w800dp-h2400dp")
    public static class Run {

        @Test
        public void start() throws Exception {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            Intent next = null;
            for (int i = 0; i < 1500 && next == null; i++) {
                idle();
                next = shadowOf(splash).getNextStartedActivity();
            }
            if (next == null || !MainActivity_Dynamic.class.getName().equals(next.getComponent().getClassName()))
                throw new AssertionError("the main screen was not started: " + next);
            MainActivity_Dynamic main = Robolectric.buildActivity(MainActivity_Dynamic.class, next).setup().get();
            for (int i = 0; i < 50; i++) idle();
            StringBuilder tabs = new StringBuilder("Tabs:");
            for (int id : new int[]{R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4}) {
                TextView t = main.findViewById(id);
                if (t.getVisibility() == View.VISIBLE) tabs.append(" [").append(t.getText()).append("]");
            }
            System.out.println(tabs);
            System.out.println("First tab (sections and documents):");
            print(main.findViewById(R.id.frame_container));
        }

        private static void idle() throws InterruptedException {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        /** Shown texts in view order, icon-font glyphs left out. */
        private static void print(View v) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView) {
                String s = ((TextView) v).getText().toString().trim();
                if (!s.isEmpty() && !s.matches("(?s).*[\\uE000-\\uF8FF].*")) System.out.println("  " + s);
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
