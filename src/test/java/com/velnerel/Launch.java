/*
 * Starts the app the way a device does and shows what its screen shows. Not a test of its own (the
 * name keeps it out of `mvn verify`); run it with
 *   mvn -q test -Dtest=Launch -Dlaunch.server=http://127.0.0.1:8080 -Dlaunch.png=target/screen.png
 * and optionally -Dlaunch.username=... -Dlaunch.password=... to sign in through the sign-in screen.
 * The launcher activity comes from the manifest's MAIN/LAUNCHER intent, through the package
 * manager; every activity the app then starts is started in turn. It prints the visible texts of
 * the screen it ends on and writes the window, drawn in native graphics mode, as a PNG.
 */
package com.velnerel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {

    @Test
    public void launch() throws Exception {
        // as on a device without Play services: Robolectric would connect this service with a null binder
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        String server = System.getProperty("launch.server");
        if (server != null) {
            Settings.instance().setEndpoint(server);
        }

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = follow(start(launcher));

        String username = System.getProperty("launch.username");
        if (username != null) {
            ((TextView) activity.findViewById(R.id.signin_username)).setText(username);
            ((TextView) activity.findViewById(R.id.signin_password)).setText(System.getProperty("launch.password"));
            activity.findViewById(R.id.signin_submit).performClick();
            settle(activity);
            activity = follow(activity);
        }

        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : texts(activity.getWindow().getDecorView(), new ArrayList<String>())) {
            System.out.println("  " + text);
        }

        String png = System.getProperty("launch.png");
        if (png != null) {
            View window = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window drawn into " + png);
        }
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle(controller.get());
        return controller.get();
    }

    /** Starts each activity the shown one starts, as the system would, up to the last one */
    private Activity follow(Activity activity) throws Exception {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = start(next);
        }
        return activity;
    }

    /**
     * Lets time pass, on the clock and the main looper, until the screen's texts have stayed the
     * same for a second
     */
    private void settle(Activity activity) throws InterruptedException {
        List<String> before = null;
        int still = 0;
        for (int i = 0; i < 100 && still < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            List<String> now = texts(activity.getWindow().getDecorView(), new ArrayList<String>());
            still = now.equals(before) ? still + 1 : 0;
            before = now;
            Thread.sleep(200);
        }
    }

    /** The texts of the shown views; an empty field shows its hint in brackets */
    private List<String> texts(View view, List<String> texts) {
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0) {
                texts.add(text.getText().toString());
            } else if (view instanceof EditText && text.getHint() != null) {
                texts.add("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), texts);
            }
        }
        return texts;
    }
}
