/*
 * Checks ExitDialog, which is built from one ExitInfo recommendation that the activity loads from
 * the engine's exit JSON, or from null when there is none. Before each test the engine is started,
 * the installed-app cache and FileProvider's static cache are cleared, and an unstarted
 * VstLiveActivity is made for the dialog to use. Recommendations are read through the activity's
 * private loadExitInfo and exitInfoList by reflection. Dialogs are shown with the main looper
 * idled afterwards, so posted layout work finishes before any assertion. The tests cover the
 * layout for each type, exit, download then install, a package appearing meanwhile, back-key
 * timing, item scores, item clicks, and the quit-ad report to the live server.
 */
package com.brivelia.live.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivelia.live.VstLiveActivity;
import com.brivelia.net.OkHttpManager;
import com.brivelia.live.epg.EpgManagerTest;
import com.brivelia.live.epg.ExitInfo;
import com.brivelia.live.reserve.AppListenerReceiver;
import com.xw.app.main.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class ExitDialogTest {
    private VstLiveActivity activity;

    @Before
    public void setUp() throws Exception {
        EpgManagerTest.startEngine(RuntimeEnvironment.getApplication());
        ExitDialog.clearInstalledCache(); // each test is a new device, with its own cache dir:
        // FileProvider keeps its path strategies in this static map, so without the clear it would
        // go on resolving into an earlier test's directory.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The dialog uses the activity's members only: the activity is made, not started.
        activity = Robolectric.buildActivity(VstLiveActivity.class).get();
    }

    /** The recommendations of the engine's exit JSON, as the activity reads them at start. */
    private ArrayList<ExitInfo> engineExitInfos() {
        // loadExitInfo must report success, otherwise exitInfoList could be empty and every lookup
        // by type would fail.
        assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(activity, "loadExitInfo"));
        return ReflectionHelpers.getField(activity, "exitInfoList");
    }

    /**
     * Returns the first recommendation of the given type and fails the test outright when the
     * engine's JSON has none.
     */
    private ExitInfo engineExitInfo(int type) {
        for (ExitInfo info : engineExitInfos()) {
            if (info.type == type) return info;
        }
        throw new AssertionError("no exit recommendation of type " + type);
    }

    private static ExitDialog show(ExitDialog dialog) {
        dialog.show();
        // Idling after show runs the work the dialog posted while opening, so its views are filled
        // in before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Assumes the id names a TextView under root; any other view type fails with a cast error.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void opensForEachRecommendationTypeOfTheEngine() {
        // Each type seen is recorded so the final check proves types 2, 4 and 5 were all present,
        // rather than passing on an empty list.
        ArrayList<Integer> types = new ArrayList<Integer>();
        for (ExitInfo info : engineExitInfos()) {
            ExitDialog dialog = show(new ExitDialog(activity, info));
            types.add(info.type);
            if (info.type == 2) { // an app that isn't installed
                View app = dialog.findViewById(R.id.rlayout_recommend_app);
                assertEquals(View.VISIBLE, app.getVisibility());
                assertEquals(info.appName, text(app, R.id.txt_app_name));
                assertEquals("立即下载", text(app, R.id.txt_exit_downloadorwatch));
            } else if (info.type == 5) { // a channel
                View movie = dialog.findViewById(R.id.rl_recommend_movie);
                assertEquals(View.VISIBLE, movie.getVisibility());
                assertEquals(info.title, text(movie, R.id.txt_movie_title));
                assertEquals("立即观看", text(movie, R.id.txt_exit_downloadorwatch));
            } else if (info.type == 4) { // three items
                View three = dialog.findViewById(R.id.rl_recommend_three);
                assertEquals(View.VISIBLE, three.getVisibility());
                RecyclerView list = three.findViewById(R.id.rv_exit_recommon_movie);
                // All three rows must be laid out as children, with the class's 1280x720 landscape
                // qualifiers in effect.
                assertEquals(3, list.getChildCount());
                assertEquals(info.items.get(0).title, text(list.getChildAt(0), R.id.txt_exit_item_movietitle));
            }
            // Every type, including ones not checked above, shows a version label starting with
            // 版本.
            assertTrue(text(dialog.findViewById(android.R.id.content), R.id.txt_exit_version).startsWith("版本"));
            // Dismissed before the next recommendation so each dialog is checked on its own.
            dialog.dismiss();
        }
        assertTrue(types.contains(2) && types.contains(4) && types.contains(5));

        // A null recommendation falls back to the no-recommendation layout.
        ExitDialog none = show(new ExitDialog(activity, null));
        assertEquals(View.VISIBLE, none.findViewById(R.id.rl_recommend_no).getVisibility());
    }

    @Test
    public void exitLeavesTheLiveScreen() {
        ExitDialog dialog = show(new ExitDialog(activity, engineExitInfo(5)));
        // The exit button finishes the activity, not just the dialog.
        dialog.findViewById(R.id.txt_exit_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadsTheMissingAppWithProgressThenInstallsIt() throws Exception {
        ExitInfo app = engineExitInfo(2);
        ExitDialog dialog = show(new ExitDialog(activity, app));
        // Clicking download for an uninstalled app hides this dialog and opens a download dialog,
        // which is picked up as the latest dialog shown.
        dialog.findViewById(R.id.llayout_exit_downloadorwatch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Dialog download = ShadowDialog.getLatestDialog();
        assertEquals(app.appName, text(download.findViewById(android.R.id.content), R.id.txt_app_name));
        ProgressBar progress = download.findViewById(R.id.progress_down);

        Intent install = null;
        // Polls up to 250 times at 20 ms, about 5 seconds, idling each time so that progress and
        // finish callbacks posted by the download run, until an activity start is recorded.
        for (int i = 0; i < 250 && install == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(install);
        // The started intent views an APK, which is how the package installer is asked to install
        // it; by then progress has reached 100 and the download dialog has closed.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(100, progress.getProgress());
        assertFalse(download.isShowing());
    }

    @Test
    public void anAppInstalledMeanwhileIsOpenedNotDownloaded() {
        ExitInfo app = engineExitInfo(2);
        ExitDialog dialog = show(new ExitDialog(activity, app));
        // Dismissed and then shown again after the package appears, so the second show sees the
        // app as installed.
        dialog.dismiss();
        PackageInfo installed = new PackageInfo();
        installed.packageName = app.packageName;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = app.packageName;
        // The package is registered with the shadow package manager and the package-added
        // broadcast is handed to the receiver directly, as the system would do on a real install.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        new AppListenerReceiver().onReceive(activity, new Intent(Intent.ACTION_PACKAGE_ADDED));
        show(dialog);
        // Once installed, the app entry uses the movie layout instead of the app layout.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_recommend_movie).getVisibility());
        // with no action of its own and no launcher activity, opening it opens nothing
        app.action = "";
        dialog.findViewById(R.id.llayout_exit_downloadorwatch).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void backClosesTheDialogOnceButNotWithinHalfASecondOfItsShow() throws Exception {
        ExitDialog dialog = show(new ExitDialog(activity, engineExitInfo(5)));
        // The counter is held in an array so the listener lambda can change it.
        int[] dismissed = {0};
        dialog.setListener(() -> dismissed[0]++);
        // The first back comes just after show and is ignored; after 600 ms, past the half-second
        // guard, back closes the dialog and the listener fires exactly once.
        back(dialog);
        assertTrue(dialog.isShowing());
        Thread.sleep(600);
        back(dialog);
        assertFalse(dialog.isShowing());
        assertEquals(1, dismissed[0]);
    }

    private static void back(Dialog dialog) {
        // Sends both the down and the up of BACK to the decor view, then idles so the resulting
        // dismissal runs.
        View window = dialog.getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aShortScoreShowsInTheThreeItemList() {
        ExitInfo three = engineExitInfo(4);
        // One score is a single digit and one is empty; all three rows still appear, and the short
        // score shows as-is.
        three.items.get(0).score = "9";
        three.items.get(1).score = "";
        ExitDialog dialog = show(new ExitDialog(activity, three));
        RecyclerView list = dialog.findViewById(R.id.rv_exit_recommon_movie);
        assertEquals(3, list.getChildCount());
        assertEquals("9", text(list.getChildAt(0), R.id.txt_exit_item_moviescore));
    }

    @Test
    public void anItemWhoseAppIsMissingDoesNotDownloadTheEntrysApp() {
        ExitInfo three = engineExitInfo(4);
        ExitInfo app = engineExitInfo(2);
        // The three-item entry is given the app entry's package, URL and name, so an item click
        // that wrongly used the entry's app would open a download dialog; the latest dialog must
        // still be this one.
        three.packageName = app.packageName;
        three.downloadUrl = app.downloadUrl;
        three.appName = app.appName;
        ExitDialog dialog = show(new ExitDialog(activity, three));
        RecyclerView list = dialog.findViewById(R.id.rv_exit_recommon_movie);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    /** The reports the live server got for the quit ad. */
    private static int quitAdReports() throws Exception {
        // The server address comes from the live.server property with a local default, and its
        // /reports list is scanned for entries whose query mentions 退出广告.
        String server = System.getProperty("live.server", "http://127.0.0.1:8808");
        JSONArray reports = new JSONArray(OkHttpManager.getInstance(null).getString(server + "/reports"));
        int count = 0;
        for (int i = 0; i < reports.length(); i++) {
            if (reports.getJSONObject(i).getJSONObject("query").toString().contains("退出广告")) count++;
        }
        return count;
    }

    @Test
    public void theQuitAdDialogIsReportedShownWhenShownNotWhenMade() throws Exception {
        int before = quitAdReports();
        // As the activity makes it while the quit ad loads: its ad container is ready before a show.
        ExitDialog dialog = new ExitDialog(activity, (ExitInfo) ReflectionHelpers.callInstanceMethod(activity, "createEmptyExitInfo"));
        // The ad container exists straight after construction, before any show, since the quit ad
        // loads into it at that point.
        assertNotNull(dialog.getMovieContainer());
        show(dialog);
        // Waits up to about 2 seconds for a new report, then 300 ms more so that a second,
        // duplicate report would also have arrived before the count must be exactly one higher.
        for (int i = 0; i < 100 && quitAdReports() == before; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        assertEquals(before + 1, quitAdReports());
    }
}
