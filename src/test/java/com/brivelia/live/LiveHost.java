/*
 * Drives the live app on a LiveScreen from a list of steps and records what results. run launches
 * VstLiveActivity, waits for playback, then hands each whitespace-separated step to step, which
 * turns it into a wait, a new intent, a broadcast or a key press, and calls show after each. show
 * appends to report.txt and writes a numbered PNG; the counters toastsSeen, opened and pictures
 * carry over between calls so each section lists only what is new.
 */
package com.brivelia.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.brivelia.live.db.LiveChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;

/**
 * The start command's host (README, ./start.sh): starts the live screen on a LiveScreen, does the
 * steps (property steps), and after the start and each step prints what a person would see (the
 * channel and the address playing, every visible window with its texts, the toasts) and writes a
 * picture of the screen into the folder out. The server's address comes as live.server, which the
 * test application points the app's domains at. Not a test: surefire runs it only by name
 * (-Dtest=LiveHost).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = TvResources.class)
public class LiveHost {
    private LiveScreen screen;
    private File out;
    private PrintWriter report;
    /**
     * How many shown toasts are already reported; the list returned by getShownToasts is read from
     * this index on.
     */
    private int toastsSeen;
    /**
     * The same count for screen.outside.
     */
    private int opened;
    /**
     * Next picture number: step-00.png, step-01.png and so on.
     */
    private int pictures;

    @Test
    public void run() throws Exception {
        out = new File(System.getProperty("out", "target/start"));
        out.mkdirs();
        // Auto-flush on println, so lines written before a failing step still reach the file.
        report = new PrintWriter(new FileOutputStream(new File(out, "report.txt")), true);
        report.println("server: " + System.getProperty("live.server"));
        screen = new LiveScreen();
        screen.launch(new Intent(RuntimeEnvironment.getApplication(), VstLiveActivity.class));
        // Up to 300 slices of 100 ms until something plays, stopping early once another activity
        // covers the live screen or the app exits.
        for (int t = 0; t < 300 && screen.url() == null && screen.top() instanceof VstLiveActivity; t++) screen.pass(100);
        screen.pass(1000);
        show("start");
        // An unset steps property gives one empty string, which is skipped below.
        for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
            if (step.isEmpty()) continue;
            if (screen.top() == null) {
                report.println("the app has exited; step " + step + " not done");
                break;
            }
            step(step);
            show(step);
        }
        report.close();
    }

    private void step(String step) {
        if (step.matches("WAIT[0-9.]+")) {
            // WAIT2.5 passes 2500 ms.
            screen.pass((long) (Double.parseDouble(step.substring(4)) * 1000));
            return;
        }
        if (step.startsWith("INTENT:")) {
            // INTENT:name=x,n:int=3 redelivers to the top activity, with extras parsed from the
            // first pair on.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen.top().getClass());
            extras(intent, step.substring(7).split(","), 0);
            screen.newIntent(intent);
        } else if (step.startsWith("BROADCAST:")) {
            String[] parts = step.substring(10).split(",");
            // parts[0] is the action and extras start at index 1; setPackage keeps the broadcast
            // within the app.
            Intent intent = new Intent(parts[0]).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            extras(intent, parts, 1);
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        } else {
            boolean hold = step.startsWith("LONG_");
            // LONG_MENU holds KEYCODE_MENU; DPAD_UP presses KEYCODE_DPAD_UP.
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + (hold ? step.substring(5) : step));
            if (code == KeyEvent.KEYCODE_UNKNOWN) {
                report.println("unknown step " + step);
                return;
            }
            screen.key(code, hold);
            screen.pass(500); // keys follow each other as a person presses them; WAITn for more
            return;
        }
        // Intents and broadcasts get a second to take effect.
        screen.pass(1000);
    }

    /** key=value is a text, key:int=N a number, key:bool=true a switch. */
    private static void extras(Intent intent, String[] pairs, int from) {
        for (int i = from; i < pairs.length; i++) {
            // Limit 2 keeps any '=' inside the value; a pair without '=' is skipped, and a
            // non-number after :int throws.
            String[] kv = pairs[i].split("=", 2);
            if (kv.length < 2) continue;
            // page:int=3 stores Integer 3 under page, dropping the four-letter suffix.
            if (kv[0].endsWith(":int")) intent.putExtra(kv[0].substring(0, kv[0].length() - 4), Integer.parseInt(kv[1]));
            else if (kv[0].endsWith(":bool")) intent.putExtra(kv[0].substring(0, kv[0].length() - 5), Boolean.parseBoolean(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }
    }

    private void show(String step) {
        report.println("== after " + step);
        Activity top = screen.top();
        if (top == null) report.println("the app has exited");
        if (top instanceof VstLiveActivity && ((VstLiveActivity) top).liveController != null) {
            LiveChannel channel = ((VstLiveActivity) top).liveController.getLiveChannel();
            if (channel != null) report.println("channel: " + channel.number + " " + channel.name + " (vid " + channel.vid + ")");
        }
        String url = screen.url();
        report.println("playing: " + (url == null ? "nothing" : url));
        // Windows are painted bottom to top onto a black screen, in the same order as the report
        // lines.
        Bitmap picture = Bitmap.createBitmap(LiveScreen.W, LiveScreen.H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLACK);
        for (LiveScreen.Win w : screen.windows()) {
            if ((w.params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // A dim-behind window darkens everything painted under it; for example, dimAmount
                // 0.6 gives alpha 153.
                canvas.drawColor(Color.argb((int) (w.params.dimAmount * 255), 0, 0, 0));
            }
            // Each window is shifted to its frame and clipped to its size; restore undoes this for
            // the next window.
            canvas.save();
            canvas.translate(w.frame.left, w.frame.top);
            canvas.clipRect(0, 0, w.frame.width(), w.frame.height());
            w.view.draw(canvas);
            canvas.restore();
            View focus = w.view.findFocus();
            report.println("[" + w.name + "] at " + w.frame.left + "," + w.frame.top + " " + w.frame.width() + "x"
                    + w.frame.height() + (focus == null ? "" : ", focus on " + describe(focus)));
            String texts = w.texts();
            if (!texts.isEmpty()) report.println("    " + texts);
        }
        for (; opened < screen.outside.size(); opened++) report.println("the system opens: " + screen.outside.get(opened));
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // The toast's text is read from its shadow's field by reflection.
            report.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
        }
        File png = new File(out, String.format("step-%02d.png", pictures++));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
            report.println("picture: " + png.getPath());
        } catch (Exception e) {
            // A failed write is noted and the run goes on.
            report.println("no picture: " + e);
        }
    }

    private static String describe(View v) {
        String id = "";
        try {
            // getResourceEntryName throws for ids without a resource entry; the view is then named
            // without an id.
            if (v.getId() != View.NO_ID) id = "#" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException ignored) {
        }
        // A throwaway Win reuses its texts method to read the view's own texts.
        LiveScreen.Win w = new LiveScreen.Win();
        w.view = v;
        String texts = w.texts();
        return v.getClass().getSimpleName() + id + (texts.isEmpty() ? "" : " \"" + texts + "\"");
    }
}
