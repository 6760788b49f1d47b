package com.brivelia.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivelia.dev.common.prefs.PrefUtil;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.live.epg.EpgManager;
import com.brivelia.live.popupad.PopupAdManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The device under the app, for the start command (LiveHost) and the tests: a TV (no touch, with
 * TvResources) whose decoders play what the server serves (ShadowMediaPlayer media info) and report
 * an error for what it refuses, whose system starts the activities and services the app starts, and
 * whose remote sends keys to the focused window.
 */
public class LiveScreen {
    public static final int W = 1280, H = 720;
    /** The device's clock when the last test's app left. */
    private static long clock;
    /** What a decoder makes of an address the server refuses: nothing, it never prepares. */
    private static final ShadowMediaPlayer.MediaInfo REFUSED = new ShadowMediaPlayer.MediaInfo(0, -1);

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /** What the app asked the system to open outside itself (an installer, another app), in turn. */
    public final List<Intent> outside = new ArrayList<>();

    /** A window as a person sees it: its owner's name, its place on the screen. */
    public static class Win {
        public View view;
        public WindowManager.LayoutParams params;
        public Rect frame;
        public String name;

        public String texts() {
            List<String> texts = new ArrayList<>();
            LiveScreen.texts(view, texts);
            return String.join(" | ", texts);
        }
    }

    public LiveScreen() {
        // a TV box in China: its clock shows Beijing time, the zone of the programme days
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> served(ReflectionHelpers.getField(source, "dataSource"))
                ? new ShadowMediaPlayer.MediaInfo(2 * 3600 * 1000, 300) : REFUSED);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ReflectionHelpers.callStaticMethod(ShadowWindowManagerGlobal.class, "setInTouchMode",
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        // a TV box on a wired network (Robolectric's default is a mobile one)
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // a new process: what an earlier test's app kept in statics starts afresh
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ReflectionHelpers.setStaticField(EpgManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PopupAdManager.class, "instance", null);
        // the device's clock shows the time of day, and never goes back to before an earlier test's
        SystemClock.setCurrentTimeMillis(Math.max(System.currentTimeMillis(), clock));
    }

    public void launch(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no activity " + intent.getComponent());
        }
    }

    /** The live screen as after the first launch, its guide seen: the address of the first channel it plays. */
    public String start() {
        PrefUtil.putBoolean("is_show_bootpage", false);
        launch(new Intent(RuntimeEnvironment.getApplication(), VstLiveActivity.class));
        String url = passUntilPlaying(30000, null);
        if (url == null) throw new AssertionError("nothing plays");
        return url;
    }

    /** Finishes every activity, as leaving the app does. */
    public void exit() {
        while (!stack.isEmpty()) {
            top().finish();
            idle(100);
        }
        clock = SystemClock.uptimeMillis();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public void newIntent(Intent intent) {
        stack.get(stack.size() - 1).newIntent(intent);
    }

    /** A key as a remote sends it: to the focused window, which moves the focus when nothing takes it. */
    public void key(int code, boolean hold) {
        Win win = null;
        for (Win w : windows()) if ((w.params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) win = w;
        if (win == null) return;
        View root = win.view;
        long now = SystemClock.uptimeMillis();
        boolean handled = root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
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

    /** Each key in turn, each followed by a second. */
    public void keys(int... codes) {
        for (int code : codes) {
            key(code, false);
            pass(1000);
        }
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

    /** Lets ms of the clock pass in small slices, giving the app's threads real time between them. */
    public void pass(long ms) {
        for (long t = 0; t < ms; t += 100) idle(100);
    }

    /**
     * Lets the clock pass until an address other than other plays (and a second more), for at most
     * ms of real time, as the app's threads take it; the address or null.
     */
    public String passUntilPlaying(long ms, String other) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            idle(100);
            String now = url();
            if (now != null && !now.equals(other)) {
                pass(1000);
                return url();
            }
        }
        return null;
    }

    /**
     * Lets the clock pass until the app asks the system to open something outside itself (and a
     * second more), for at most ms of real time, as its download threads take it.
     */
    public void passUntilOutside(long ms) {
        for (long end = System.currentTimeMillis() + ms; outside.isEmpty() && System.currentTimeMillis() < end; ) {
            idle(100);
        }
        pass(1000);
    }

    private void idle(long ms) {
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        for (ShadowMediaPlayer player : new ArrayList<>(players)) {
            if (player.getMediaInfo() == REFUSED && player.getState() == ShadowMediaPlayer.State.PREPARING) {
                player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
        system();
    }

    /** Whether the server of an http address serves it; other addresses (the tuner's) play. */
    private static boolean served(String address) {
        if (!address.startsWith("http")) return true;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            return connection.getResponseCode() < 400;
        } catch (IOException e) {
            return false;
        }
    }

    /** The system's part: starts what the app started, ends what it finished. */
    private void system() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
                launch(intent);
            } else {
                outside.add(intent);
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (name == null || services.containsKey(name)) continue;
            try {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
                        .create().startCommand(0, 1));
            } catch (ClassNotFoundException ignored) {
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = intent.getComponent() == null ? null
                    : services.remove(intent.getComponent().getClassName());
            if (service != null) service.destroy();
        }
        if (!stack.isEmpty() && top().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
        }
    }

    /** Once the app has read the server's clock: that clock moved on by ms. */
    public void serverClock(long ms) {
        SharedPreferences clock = top().getSharedPreferences("extra", 0);
        for (int t = 0; t < 100 && !clock.contains("deltaTime"); t++) pass(100);
        clock.edit().putLong("deltaTime", clock.getLong("deltaTime", 0) + ms).commit();
    }

    /** The server's clock at today's noon, so that programmes come before and after. */
    public void serverNoon() {
        serverClock(0);
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        serverClock(noon.getTimeInMillis() - ServerTime.getTime(top()));
    }

    /** The address the newest player plays, or null. */
    public String url() {
        ShadowMediaPlayer player = playing();
        return player == null ? null : ReflectionHelpers.getField(player.getDataSource(), "dataSource");
    }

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

    /** The stream playing stalls (true) or flows again (false), as on a slow network. */
    public void buffering(boolean stalls) {
        playing().invokeInfoListener(stalls ? MediaPlayer.MEDIA_INFO_BUFFERING_START : MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
    }

    /** The stream playing ends, as when its server closes it. */
    public void streamEnds() {
        playing().invokeCompletionListener();
    }

    /** The visible windows, bottom to top: the front activity's and the popups and dialogs over it. */
    public List<Win> windows() {
        List<Win> list = new ArrayList<>();
        if (stack.isEmpty()) return list; // the system takes away what a finished app left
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

    /** The first visible window whose name contains part, or null. */
    public Win window(String part) {
        for (Win w : windows()) if (w.name.contains(part)) return w;
        return null;
    }

    /** The owner of the window: the activity, a dialog, a controller of the live screen, or a popup; null for a hidden activity. */
    private String name(View root) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getWindow().getDecorView() == root) {
                return c.get() == top() ? c.get().getClass().getSimpleName() : null;
            }
        }
        try {
            Object owner = ReflectionHelpers.getField(root, "this$0");
            if (owner instanceof PopupWindow) {
                if (top() instanceof VstLiveActivity) {
                    LiveControllerManager manager = ((VstLiveActivity) top()).liveController;
                    if (manager != null && owner == ReflectionHelpers.getField(manager, "mWindow") && manager.getCurrentController() != null) {
                        return "controller " + manager.getCurrentController().getClass().getSimpleName();
                    }
                }
                View content = ((PopupWindow) owner).getContentView();
                return "popup " + (owner.getClass() != PopupWindow.class ? owner.getClass().getSimpleName()
                        : content == null ? "" : content.getClass().getSimpleName());
            }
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

    /** The texts a person can read in the view, in order. */
    public static void texts(View v, List<String> texts) {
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
}
