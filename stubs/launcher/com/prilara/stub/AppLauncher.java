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
import org.robolectric.annotation.Config;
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
    @Config(qualifiers = "w360dp-h800dp-xxhdpi")
    public static class Run {
        private static final int W = 1080;
        private static final int H = 2400;

        @Test
        public void start() throws Exception {
            StubServer server = StubServer.get();
            System.out.println("stand-in server at " + server.origin());
            StubStart.pointAppAt(RuntimeEnvironment.getApplication(), server);

            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("== SplashActivity: first-run dialog");
            show(splash.getWindow().getDecorView(), dialog, "01-splash-consent");

            dialog.findViewById(R.id.btn_privacy_agree).performClick();
            Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
            System.out.println("agreed; next: " + next.getComponent().getShortClassName());
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== MainActivity");
            show(main.getWindow().getDecorView(), null, "02-main");
        }

        /** Prints the texts of the screen (and of a dialog over it) and writes its screenshot. */
        private static void show(View screen, Dialog dialog, String name) throws Exception {
            Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            draw(screen, canvas, W, H);
            if (dialog != null) {
                View decor = dialog.getWindow().getDecorView();
                int w = dialog.getWindow().getAttributes().width;
                int h = dialog.getWindow().getAttributes().height;
                w = w > 0 ? w : W * 9 / 10;
                h = h > 0 ? h : H / 2;
                canvas.drawColor(0x99000000);
                canvas.save();
                canvas.translate((W - w) / 2f, (H - h) / 2f);
                draw(decor, canvas, w, h);
                canvas.restore();
                printTexts(decor);
            } else {
                printTexts(screen);
            }
            File dir = new File("target/screens");
            dir.mkdirs();
            File out = new File(dir, name + ".png");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("screenshot: " + out.getPath());
        }

        private static void draw(View root, Canvas canvas, int w, int h) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            root.draw(canvas);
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
