package com.brivelia.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start command's host (README, ./start.sh): plays the device's part for the live screen under
 * Robolectric and reports what a person would see. It starts the activities and services the app
 * starts, gives every address the device's decoders (ShadowMediaPlayer media info), sends keys to
 * the focused window, waits on the clock, and after each step prints the channel playing, every
 * visible window with its texts and the toasts, and writes a picture of the screen. The server's
 * address comes in as live.server (the test application points the app's domains at it), the steps
 * as steps, the output folder as out. Not a test: surefire runs it only by name (-Dtest=LiveHost).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = TvResources.class)
public class LiveHost {
    private static final int W = 1280, H = 720;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private File out;
    private PrintWriter report;
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        out = new File(System.getProperty("out", "target/start"));
        out.mkdirs();
        report = new PrintWriter(new FileOutputStream(new File(out, "report.txt")), true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2 * 3600 * 1000, 300));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // a TV: no touch screen
        ReflectionHelpers.callStaticMethod(ShadowWindowManagerGlobal.class, "setInTouchMode",
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        print("server: " + System.getProperty("live.server"));
        String main = System.getProperty("activity", "com.brivelia.live.VstLiveActivity");
        launch(new Intent(RuntimeEnvironment.getApplication(), Class.forName(main)));
        pass(30000, true);
        show("start");
        String[] steps = System.getProperty("steps", "").trim().split("\\s+");
        for (String step : steps) {
            if (step.isEmpty()) continue;
            if (stack.isEmpty()) {
                print("the app has exited; step " + step + " not done");
                break;
            }
            step(step);
            show(step);
        }
        report.close();
    }

    private void step(String step) {
        if (step.matches("WAIT[0-9.]+")) {
            pass((long) (Double.parseDouble(step.substring(4)) * 1000), false);
        } else if (step.startsWith("INTENT:")) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), top().get().getClass());
            extras(intent, step.substring(7).split(","), 0);
            top().newIntent(intent);
            pass(1000, false);
        } else if (step.startsWith("BROADCAST:")) {
            String[] parts = step.substring(10).split(",");
            Intent intent = new Intent(parts[0]).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            extras(intent, parts, 1);
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
            pass(1000, false);
        } else {
            boolean hold = step.startsWith("LONG_");
            String name = hold ? step.substring(5) : step;
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
            if (code == KeyEvent.KEYCODE_UNKNOWN) {
                print("unknown step " + step);
                return;
            }
            key(code, hold);
            pass(1000, false);
        }
    }

    /** key=value is a string, key:int=N a number, key:bool=true a switch. */
    private static void extras(Intent intent, String[] pairs, int from) {
        for (int i = from; i < pairs.length; i++) {
            String[] kv = pairs[i].split("=", 2);
            if (kv.length < 2) continue;
            if (kv[0].endsWith(":int")) intent.putExtra(kv[0].substring(0, kv[0].length() - 4), Integer.parseInt(kv[1]));
            else if (kv[0].endsWith(":bool")) intent.putExtra(kv[0].substring(0, kv[0].length() - 5), Boolean.parseBoolean(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }
    }

    /** A key as a remote sends it: to the focused window, which moves the focus when nothing takes it. */
    private void key(int code, boolean hold) {
        Win win = null;
        for (Win w : windows()) if ((w.params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) win = w;
        if (win == null) return;
        View root = win.view;
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0);
        boolean handled = root.dispatchKeyEvent(down);
        if (hold) {
            idle(500);
            handled |= root.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, 1, 0,
                    -1, 0, KeyEvent.FLAG_LONG_PRESS));
        }
        int direction = direction(code);
        if (!handled && direction != 0 && root.isAttachedToWindow()) {
            View focused = root.findFocus();
            View next = focused != null ? focused.focusSearch(direction) : null;
            if (next != null) next.requestFocus(direction);
        }
        root.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
    }

    private static int direction(int code) {
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP: return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN: return View.FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT: return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return View.FOCUS_RIGHT;
            default: return 0;
        }
    }

    /**
     * Lets ms of the clock pass in small slices, giving the app's threads real time between them;
     * with untilPlaying, stops a second after a player starts.
     */
    private void pass(long ms, boolean untilPlaying) {
        long playingAt = -1;
        for (long t = 0; t < ms; t += 100) {
            idle(100);
            if (untilPlaying && playingAt < 0 && playing() != null) playingAt = t;
            if (playingAt >= 0 && t - playingAt >= 1000) break;
        }
    }

    private void idle(long ms) {
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        system();
    }

    /** The system's part: starts what the app started, ends what it finished. */
    private void system() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                ActivityController<? extends Activity> below = top();
                if (below != null) below.pause().stop();
                launch(intent);
            } else {
                print("started outside the app: " + intent);
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (name == null || services.containsKey(name)) continue;
            try {
                ServiceController<? extends Service> service = Robolectric.buildService(
                        Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1);
                services.put(name, service);
            } catch (ClassNotFoundException e) {
                print("no service " + name);
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = intent.getComponent() == null ? null
                    : services.remove(intent.getComponent().getClassName());
            if (service != null) service.destroy();
        }
        ActivityController<? extends Activity> top = top();
        if (top != null && top.get().isFinishing()) {
            stack.remove(top);
            top.pause().stop().destroy();
            if (top() != null) top().restart().resume();
        }
    }

    private void launch(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            controller.setup();
        } catch (ClassNotFoundException e) {
            print("no activity " + intent.getComponent());
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    // ---- what a person sees ----

    private static class Win {
        View view;
        WindowManager.LayoutParams params;
        Rect frame;
        String name;
    }

    /** The visible windows, bottom to top: the front activity's and the popups and dialogs over it. */
    private List<Win> windows() {
        List<Win> list = new ArrayList<>();
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(global, "mParams");
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v.getVisibility() != View.VISIBLE || !v.isAttachedToWindow()) continue;
            Win w = new Win();
            w.view = v;
            w.params = params.get(i);
            w.name = name(v);
            if (w.name == null) continue;
            w.frame = frame(w);
            list.add(w);
        }
        return list;
    }

    /** The class that owns the window: the activity, the dialog, or the popup; null for a hidden activity. */
    private String name(View root) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getWindow().getDecorView() == root) {
                return c == top() ? c.get().getClass().getSimpleName() : null;
            }
        }
        try {
            Object owner = ReflectionHelpers.getField(root, "this$0");
            if (owner instanceof PopupWindow) return "popup " + owner.getClass().getSimpleName();
        } catch (RuntimeException ignored) {
        }
        try {
            Window window = ReflectionHelpers.getField(root, "mWindow");
            Object callback = window.getCallback();
            if (callback instanceof Dialog) return "dialog " + callback.getClass().getSimpleName();
            if (callback instanceof Activity) return null;
        } catch (RuntimeException ignored) {
        }
        return "window " + root.getClass().getSimpleName();
    }

    private static Rect frame(Win w) {
        Rect screen = new Rect(0, 0, W, H);
        if (w.params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) return screen;
        int width = w.view.getWidth() > 0 ? w.view.getWidth() : w.view.getMeasuredWidth();
        int height = w.view.getHeight() > 0 ? w.view.getHeight() : w.view.getMeasuredHeight();
        int gravity = w.params.gravity == Gravity.NO_GRAVITY ? Gravity.TOP | Gravity.LEFT : w.params.gravity;
        Rect frame = new Rect();
        Gravity.apply(gravity, width, height, screen, w.params.x, w.params.y, frame);
        return frame;
    }

    private void show(String step) {
        print("== after " + step);
        if (stack.isEmpty()) print("the app has exited");
        Activity activity = top() == null ? null : top().get();
        Object live = activity != null && activity.getClass().getSimpleName().equals("VstLiveActivity")
                ? ReflectionHelpers.getField(activity, "liveController") : null;
        Object channel = live == null ? null : ReflectionHelpers.callInstanceMethod(live, "getLiveChannel");
        ShadowMediaPlayer player = playing();
        if (channel != null) {
            print("channel: " + ReflectionHelpers.getField(channel, "number") + " " + ReflectionHelpers.getField(channel, "name")
                    + " (vid " + ReflectionHelpers.getField(channel, "vid") + ")");
        }
        print("player: " + (player == null ? "nothing playing" : player.getState() + " " + ReflectionHelpers.getField(player.getDataSource(), "dataSource")));
        List<Win> windows = windows();
        Bitmap screen = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.BLACK);
        for (Win w : windows) {
            if ((w.params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (w.params.dimAmount * 255), 0, 0, 0));
            }
            canvas.save();
            canvas.translate(w.frame.left, w.frame.top);
            canvas.clipRect(0, 0, w.frame.width(), w.frame.height());
            w.view.draw(canvas);
            canvas.restore();
            View focus = w.view.findFocus();
            print("[" + w.name + "] at " + w.frame.left + "," + w.frame.top + " " + w.frame.width() + "x" + w.frame.height()
                    + (focus == null ? "" : ", focus on " + describe(focus)));
            List<String> texts = new ArrayList<>();
            texts(w.view, texts);
            if (!texts.isEmpty()) print("    " + String.join(" | ", texts));
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            print("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
        }
        String png = String.format("step-%02d.png", stepNo++);
        try (FileOutputStream stream = new FileOutputStream(new File(out, png))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (Exception e) {
            print("no picture: " + e);
        }
        print("picture: " + new File(out, png).getPath());
    }

    private int stepNo;

    private ShadowMediaPlayer playing() {
        for (int i = players.size() - 1; i >= 0; i--) {
            ShadowMediaPlayer.State state = players.get(i).getState();
            if (state == ShadowMediaPlayer.State.STARTED || state == ShadowMediaPlayer.State.PAUSED
                    || state == ShadowMediaPlayer.State.PREPARED) {
                return players.get(i);
            }
        }
        return null;
    }

    private static String describe(View v) {
        String id = v.getId() == View.NO_ID ? "" : "#" + v.getResources().getResourceEntryName(v.getId());
        List<String> texts = new ArrayList<>();
        texts(v, texts);
        return v.getClass().getSimpleName() + id + (texts.isEmpty() ? "" : " \"" + String.join(" ", texts) + "\"");
    }

    private static void texts(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim().replace('\n', '/'));
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), texts);
        }
    }

    private void print(String line) {
        report.println(line);
    }
}
