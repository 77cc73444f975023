/*
 * The start (host's part, test code): starts the stand-in server, launches SplashActivity under
 * Robolectric with native graphics, agrees to the first-run dialog, follows to MainActivity, prints
 * the visible screen's texts and writes a screenshot of each screen to target/screens/.
 *
 * Run: mvn -q test-compile exec:exec@start   (see README)
 */
package com.prilara.stub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilara.app.MainActivity;
import com.prilara.app.R;
import com.prilara.app.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public final class AppLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure f : result.getFailures()) {
            System.out.println("START FAILED: " + f.getMessage());
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            StubServer server = StubServer.get();
            System.out.println("stand-in server at " + server.origin());
            StubStart.pointAppAt(RuntimeEnvironment.getApplication(), server);

            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("== SplashActivity: first-run dialog");
            show(dialog.getWindow().getDecorView(), "01-splash-consent");

            dialog.findViewById(R.id.btn_privacy_agree).performClick();
            Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
            System.out.println("agreed; next: " + next.getComponent().getShortClassName());
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== MainActivity");
            show(main.getWindow().getDecorView(), "02-main");
        }

        private static void show(View root, String name) throws Exception {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 2400);
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File out = new File(dir, name + ".png");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("screenshot: " + out.getPath());
        }

        private static void printTexts(View v) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView) {
                CharSequence t = ((TextView) v).getText();
                if (t != null && t.length() > 0) System.out.println("  " + t);
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
            }
        }
    }
}
