/*
 * Collects app analytics (page views, clicks, plays, searches, exposures, custom events, and app
 * start and exit records), turns each into a JSON string and hands it to a StatisticSender, which
 * stores or uploads it. A single lazily created instance holds device identity, app and user
 * settings, and session state. init must run before any tracking, because it creates the cache and
 * sender that the other methods use. onAppStart and onAppStop bracket a session: start records the
 * launch, requests config once and starts a repeating timer, while stop records the exit, clears
 * page state and triggers an upload. Setters raise a dirty flag, so the shared system-data JSON is
 * rebuilt only before the next upload.
 */
package com.mivaro.ottstatistics.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.mivaro.ottstatistics.config.ConfigUrlBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatisticsManager {
    /**
     * 未联网的判断
     */
    private final String noNetworkLabel = "无网络";
    /**
     * Network labels. getNetworkType writes the same literal values directly instead of reading
     * these fields.
     */
    private final String networkLabel2G = "2G";
    private final String networkLabel3G = "3G";
    private final String networkLabel4G = "4G";
    private final String networkLabelWifi = "WiFi";
    private final String networkLabelWired = "Wired";
    private final String networkLabelUnknown = "unknown";

    /**
     * Package-visible. This class only resets it, in clearSession.
     */
    String pendingTag;
    private PackageManager packageManager;
    private WindowManager windowManager;
    private TelephonyManager telephonyManager;
    /**
     * Makes onAppStart and onAppStop ignore repeated calls. clearStarted resets it from package
     * code.
     */
    boolean started = false;
    /**
     * Created on the first getInstance call and returned from then on.
     */
    private static StatisticsManager instance;
    public Context context;
    /**
     * The sender and cache are created in init. Every event and upload path dereferences them, so
     * tracking before init throws a NullPointerException.
     */
    private StatisticSender sender;
    private PreferenceCache cache;
    /**
     * Chosen in init: the IMEI if valid, otherwise the Android id, otherwise createUid. It is also
     * the seed for each new session id.
     */
    private String deviceId = "";
    private String wireMac = "";
    private String wifiMac = "";
    /**
     * Filled lazily by buildSysData from getMacValue, or set directly through setMacValue.
     */
    private String macValue = "";
    /**
     * Incremented once per page view (onResume or onPageInfo) and copied as "sec" into every
     * event. It returns to 0 only when resumeSession starts a new session.
     */
    private int pageCount = 0;
    /**
     * Regenerated in resumeSession when more than 30 s have passed since the last stop. It is also
     * created by buildSysData if still empty.
     */
    private String sessionId = "";
    private Timer timer;
    private TimerTask timerTask;
    /**
     * The URL of the last page viewed, sent as "furl" with the next page view. clearSession
     * empties it.
     */
    private String previousPageUrl = "";
    /**
     * Set by onAppStart and sent as "apst" in both the start and exit records. clearSession
     * empties it.
     */
    String launchTime;
    /**
     * The upload timer period in seconds. It defaults to 120, and setIntervalSeconds keeps it
     * within 1..120.
     */
    long intervalSeconds = 2 * 60;
    /**
     * Seeded at construction. isHalfIntervalPassed measures elapsed time from it.
     */
    long lastSendTime = 0;
    /**
     * Set in onAppStop. Because it starts at 0, the first resumeSession always sees more than 30 s
     * elapsed and opens a new session.
     */
    long lastStopTime = 0;

    /**
     * Selects the host key in buildUploadUrl (0, 1 or 2, default 1). It is also passed to
     * ConfigUrlBuilder.
     */
    private int envType = 1;
    /**
     * 1 selects https for the upload URL. Any other value selects http.
     */
    private int protocol = 0;
    private String terminalType = "";
    private String defaultDeviceInfo = "";
    private String vipType = "";
    private String phoneCode = "";
    private String startType = "";
    private String controlMode = "";
    private String userMode = "";
    private String ebuyId = "";
    private String loginId = "";
    private String ppId = "";
    private String ppuid = "";
    private String sourceChannel = "";
    private String appId = "";
    private String osVersion = "";
    private String localAppVersion = "";
    private String deviceInfo = "";
    private String appVersion = "";
    private String romChannel = "";
    private String appChannel = "";
    private String imei = "";
    private String androidId = "";
    /**
     * Invoked by notifyLogoutFinished only when non-null.
     */
    LogoutCallBackInterface logoutCallback = null;

    /**
     * ac和rl写在启动结束接口中
     */
    private String screenResolution = "";
    /**
     * Sent as "ac" in start and exit records, and only when non-empty.
     */
    private String cpuInfo = "";

    private String sysData;
    /**
     * Starts true so that the first sendData builds sysData. Each setter that affects the system
     * JSON sets it again.
     */
    private boolean sysDataDirty = true;
    /**
     * Cleared by init. While false, each resumeSession asks the sender to load config;
     * markInitialSent sets it.
     */
    boolean initialSent = false;
    /**
     * Built once by buildUploadUrl and then reused. An empty result (no host cached yet) is
     * retried on the next send.
     */
    private String uploadUrl = "";
    /**
     * Merged into the system ext first, so the imei_id, Android_id and ppuid keys written
     * afterwards replace same-named entries.
     */
    private Map extraSysExt;
    /**
     * When false, onAppStart and onAppStop skip the launch and exit records but still manage the
     * session and timer.
     */
    private boolean launchTrackingEnabled = true;
    /**
     * Extra fields for the exit record. addLaunchExt and sendAppExit fill it, and clearSession
     * empties it.
     */
    private Map launchExt = new HashMap();

    /**
     * h5上报优化
     */
    Map pendingPageInfo = null;
    /**
     * The only gate for submitTask. It starts false, so nothing is submitted until setH5Pv(true).
     */
    private boolean h5PvEnabled = false;
    /**
     * Bound to the main looper. runOnMainThread posts to it, and the sender receives it in init.
     */
    private Handler mainHandler = new MainHandler(
            this, Looper.getMainLooper());
    /**
     * Native pages in the order they were resumed. onResume pushes a copy, and handlePageOnPause
     * pops the entry with the matching curl.
     */
    private List pageStack = new ArrayList();

    private StatisticsManager() {
        lastSendTime = System.currentTimeMillis();
    }

    /**
     * Lazily creates the single manager. All callers share its state.
     */
    public static StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    // Accessors used by the task and handler classes of this package.
    static void sendData(StatisticsManager manager, int type) {
        manager.sendData(type);
    }

    static void startTimer(StatisticsManager manager, long interval) {
        manager.startTimer(interval);
    }

    static void sendAppStart(StatisticsManager manager, String tag, String appLaunchTime, Map ext) {
        manager.sendAppStart(tag, appLaunchTime, ext);
    }

    /**
     * Always returns true after setting the flag.
     */
    static boolean markInitialSent(StatisticsManager manager) {
        manager.initialSent = true;
        return true;
    }

    /**
     * Half of the interval in milliseconds. With the default of 120 s this is true once 60,000 ms
     * have passed since lastSendTime.
     */
    static boolean isHalfIntervalPassed(StatisticsManager manager) {
        return System.currentTimeMillis() - manager.lastSendTime >= manager.intervalSeconds * 1000L / 2L;
    }

    /**
     * Routes one event by type. dataMap is copied first, so the helpers add their fields to the
     * copy, but a non-empty tag is written as "sdknm" into the caller's own ext map, which is
     * created if null.
     */
    public final void track(StatisticConstant.DataType dataType, String tag, Map dataMap, Map ext) {
        Logger.debug("setTypeParams type = " + dataType.name());

        // A null map is logged and dropped. No event is recorded for any type.
        if (dataMap == null) {
            Logger.verbose("map数据为空，请检查传参！");
            return;
        }
        Map map = new HashMap();
        map.putAll(dataMap);
        if (!TextUtils.isEmpty(tag)) {
            if (ext == null) {
                ext = new HashMap();
            }
            ext.put("sdknm", tag);
        }

        switch (dataType) {

            // Native page view. An open H5 page is flushed first. The view is skipped when curl is
            // empty or equals the curl on top of pageStack, so resuming "home" twice in a row
            // records only the first.
            case ONRESUME:
                map.put("viewtp", StatisticConstant.FROM_NATIVE);
                Logger.debug("Static---onResume---start--");
                Logger.debug(map.toString());
                if (pendingPageInfo != null) {
                    saveH5PageInfo();
                }
                String pageUrl = (String) map.get("curl");
                Logger.verbose(pageUrl + " - " + (pageUrl == null ? 0 : pageUrl.length()));
                boolean isDataError = false;
                if (map.size() > 0) {
                    pageUrl = (String) map.get("curl");
                    if (TextUtils.isEmpty(pageUrl)) {
                        isDataError = true;
                    } else {
                        if (pageStack != null && pageStack.size() > 0) {
                            Map lastPage = (Map) pageStack.get(pageStack.size() - 1);
                            String lastUrl = (String) lastPage.get("curl");
                            if (!TextUtils.isEmpty(lastUrl) && pageUrl.equals(lastUrl)) {
                                isDataError = true;
                            }
                        }
                    }
                } else {
                    Logger.verbose("-onResume- 数据有误");
                    Logger.debug("Static---onResume---end--");
                    break;
                }
                if (isDataError) {
                    break;
                }
                if (ext != null && ext.size() > 0) {
                    map.put("ext", new JSONObject(ext));
                }
                // "it" is the entry time, "furl" the previous page and "sec" the new count. For
                // example, the third page view of a session carries sec "3".
                String outTime = TimeUtil2.now();
                map.put("it", outTime);
                map.put("furl", previousPageUrl);
                ++pageCount;
                map.put("sec", "" + pageCount);
                Map pageCopy = new HashMap();
                pageCopy.putAll(map);
                // A cached "accessing" value ending in "1" also records an immediate ott_page_new.
                // The full ott_page record is saved later, when the page pauses, using the copy
                // kept on pageStack.
                String str = this.cache.getString("accessing");
                Logger.info("Static---ACCESSING = " + str);
                if (!TextUtils.isEmpty(str) && str.endsWith("1")) {
                    this.sender.saveEvent("ott_page_new", mapToJsonString(map));
                }

                // The stored copy carries "it", "furl" and "sec" so that handlePageOnPause can
                // merge them into the page's exit record.
                pageStack.add(pageCopy);
                previousPageUrl = pageUrl;
                Logger.debug("Static---onResume---end--");
                break;
            case ONPAUSE:
                map.put("viewtp", StatisticConstant.FROM_NATIVE);
                handlePageOnPause(map, ext);
                break;
            // Search events reuse the current page count without incrementing it, and add the user
            // mode as "um" when set.
            case SERACH:
                Logger.debug("Static---setSearch---start--");
                if (map.size() > 0) {
                    if (!TextUtils.isEmpty(userMode)) {
                        map.put("um", userMode);
                    }
                    if (ext != null && ext.size() > 0) {
                        map.put("ext", new JSONObject(ext));
                    }
                    outTime = TimeUtil2.now();
                    map.put("ct", outTime);
                    map.put("sec", "" + pageCount);
                    this.sender.saveEvent("ott_search", mapToJsonString(map));
                } else {
                    Logger.verbose("-setSearch- 必传字段有误");
                }
                Logger.debug("Static---setSearch---end--");
                break;
            case PLAY:
                map.put("viewtp", StatisticConstant.FROM_NATIVE);

                trackPlay(map, ext);
                break;
            // Order and register events are accepted but produce no record.
            case ORDER:
            case REGISTER:

                break;
            // Online play is sent immediately through sendNow instead of being stored for the next
            // timed upload.
            case PLAYONLINE:

                map.put("viewtp", StatisticConstant.FROM_NATIVE);
                trackPlayOnline(map, ext);
                break;
            case CLICK:

                map.put("viewtp", StatisticConstant.FROM_NATIVE);
                trackClick(map, ext);
                break;
            // Exposures go to the sender's separate saveExposure store under ott_exposure.
            case EXPOSURE:
                Logger.debug("Static---setExposure---start--");
                if (map.size() > 0) {
                    if (ext != null && ext.size() > 0) {
                        map.put("ext", new JSONObject(ext));
                    }
                    outTime = TimeUtil2.now();
                    map.put("ct", outTime);
                    map.put("sec", "" + pageCount);
                    this.sender.saveExposure("ott_exposure", mapToJsonString(map));
                } else {
                    Logger.verbose("-setExposure- 数据有误");
                }
                Logger.debug("Static---setExposure---end--");
                break;
            // Custom events receive no "viewtp" field, unlike the other native types.
            case CUSTOMEEVENT:
                trackCustomEvent(map, ext);
                break;
        }
    }

    /**
     * AppEventTask runs on the main thread, inline if the caller is already there.
     */
    public final void sendAppEvent(final boolean type, final String tag, final Map ext) {
        runOnMainThread(new AppEventTask(this, type, tag, ext));
    }

    /**
     * Later calls overwrite same-named keys. A null map is ignored but still logged.
     */
    public final void addLaunchExt(Map map) {
        if (map != null) {
            this.launchExt.putAll(map);
        }

        Logger.debug("now launch end ext=" + this.launchExt);
    }

    /**
     * Builds the launch record. Optional fields are added only when non-empty. ext is copied so
     * the caller's map is not changed. A JSONException is swallowed and whatever was built so far
     * is still saved.
     */
    private void sendAppStart(String deltaTag, String appLaunchTime, Map ext) {
        Logger.info("app start sdknm:" + deltaTag);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("apst", appLaunchTime);

            if (!TextUtils.isEmpty(startType)) {
                jsonObject.put("apstp", startType);
            }

            if (!TextUtils.isEmpty(controlMode)) {
                jsonObject.put("cm", controlMode);
            }

            if (!TextUtils.isEmpty(this.cpuInfo)) {
                jsonObject.put("ac", this.cpuInfo);
            }

            jsonObject.put("rl", screenResolution);

            Map resultMap = new HashMap();
            if (ext != null) {
                resultMap.putAll(ext);
            }
            if (!TextUtils.isEmpty(deltaTag)) {
                resultMap.put("sdknm", deltaTag);
            }

            JSONObject jsonExt = new JSONObject(resultMap);
            jsonObject.put("ext", jsonExt);
        } catch (JSONException e) {
        }
        this.sender.saveEvent("ott_appStartTime", jsonObject.toString());
    }

    /**
     * Resets per-session page and launch state. sessionId and pageCount are left for
     * resumeSession, which renews them only after a 30 s gap.
     */
    final void clearSession() {
        pageStack.clear();
        previousPageUrl = "";
        launchTime = "";
        this.pendingTag = "";
        launchExt.clear();
    }

    /**
     * Off the main thread the action is only posted, so the caller returns before it runs.
     */
    private void runOnMainThread(Runnable action) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }


    /**
     * A second call before onAppStop does nothing. A non-empty launchTime here means the previous
     * run never reached clearSession, which is only logged. resumeSession then opens or continues
     * the session and starts the timer.
     */
    public final void onAppStart() {
        if (started) {
            return;
        }
        started = true;
        Logger.debug("app start");
        if (launchTrackingEnabled) {
            if (!TextUtils.isEmpty(launchTime)) {
                Logger.verbose("don't logout app after: " + launchTime);
            }
            launchTime = TimeUtil2.now();
            sendAppStart("", launchTime, null);
            Logger.debug("app launch time: " + launchTime);
        }
        resumeSession();
    }

    /**
     * The order matters. The pending H5 page is flushed, the stop time is recorded for
     * resumeSession's 30 s check, and the exit record is built while launchTime still holds the
     * launch value. Only after clearSession wipes the session state is the upload triggered with
     * code 2.
     */
    public final void onAppStop() {
        if (!started) {
            return;
        }
        started = false;
        Logger.debug("app stop");

        if (pendingPageInfo != null) {
            saveH5PageInfo();
        }

        cancelTimer();
        lastStopTime = System.currentTimeMillis();
        if (launchTrackingEnabled) {
            sendAppExit("", launchTime, "");
        }


        // clear session
        clearSession();
        sendData(2);
    }


    /**
     * Each setter of a system field raises sysDataDirty, so the new value appears in the next
     * buildSysData. An empty or null value is stored as "".
     */
    public final void setAppId(String appId) {
        sysDataDirty = true;
        this.appId = TextUtils.isEmpty(appId) ? "" : appId;
    }

    public final void setAppVersion(String appVersion) {
        sysDataDirty = true;
        this.appVersion = TextUtils.isEmpty(appVersion) ? "" : appVersion;
        Logger.info("setAppVersion appVersion = " + this.appVersion);
    }

    public final void setDeviceInfo(String vendor) {
        sysDataDirty = true;
        this.deviceInfo = TextUtils.isEmpty(vendor) ? "" : vendor;
        Logger.info("setDeviceInfo deviceInfo = " + this.deviceInfo);
    }

    /**
     * A null map is ignored without marking anything dirty. Otherwise the map object itself is
     * kept, not copied.
     */
    public final void setExtraSysExt(Map sysExtData) {
        Logger.info("extra sys ext>" + sysExtData);

        if (sysExtData == null) return;

        sysDataDirty = true;
        extraSysExt = sysExtData;
    }

    /**
     * Values outside 1..120 fall back to 120: 300 becomes 120, 0 becomes 120, and 45 stays 45.
     * IntervalUpdateTask then runs on the main thread.
     */
    public final void setIntervalSeconds(final long interval) {
        if (interval > 0 && interval <= 2 * 60) {
            this.intervalSeconds = interval;
        } else {
            this.intervalSeconds = 2 * 60;
        }

        runOnMainThread(new IntervalUpdateTask(this));
    }

    /**
     * Always returns false, the value of the assignment.
     */
    static boolean clearStarted(StatisticsManager manager) {
        return manager.started = false;
    }

    /**
     * The context, cache and sender must be set before the identity reads below, which use them.
     * Calling init again replaces the sender and resets initialSent.
     */
    public final void init(Context appContext) {
        this.context = appContext;
        cache = PreferenceCache.getInstance(this.context);
        initialSent = false;
        sender = new StatisticSender(appContext, mainHandler);

        localAppVersion = readVersionName();

        String mac = "";

        // The Wi-Fi MAC comes from the cache if present. Otherwise it is read from WifiManager
        // (before Android M, only when Wi-Fi is on) or from the wlan0 sysfs address file, and then
        // from NetworkInterface as a last resort.
        String wifiMacFromCache = cache.getString("ott_wifimac");
        Logger.verbose("getWifiMac -mac- cache = " + wifiMacFromCache);
        if (TextUtils.isEmpty(wifiMacFromCache)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                WifiManager wifi = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                String infoMac;
                if (this.isWifiEnabled()) {
                    infoMac = info.getMacAddress();
                } else {
                    infoMac = "";
                }
                if (!TextUtils.isEmpty(infoMac)) {
                    mac = infoMac.toUpperCase();
                } else {
                    mac = "";
                }
                Logger.verbose("-mac- getMacBeforeM() = " + mac);
            } else {
                mac = readFileAsString("/sys/class/net/wlan0/address");
                if (!TextUtils.isEmpty(mac)) {
                    // The file ends with a newline, so only the first 17 characters, six uppercase
                    // hex pairs with colons, are kept. Shorter content is kept unchanged.
                    if (mac.length() >= 17) {
                        mac = mac.toUpperCase().substring(0, 17);
                    }
                } else {
                    mac = "";
                }
                Logger.verbose("-mac- getMacAfterM() = " + mac);
            }

            if (TextUtils.isEmpty(mac)) {
                wifiMacFromCache = getWifiMacValue();
            } else {
                wifiMacFromCache = mac;
            }

            // The MAC is cached only while Wi-Fi is enabled. A value read with Wi-Fi off is used
            // for this run but read again next time.
            if (TextUtils.isEmpty(wifiMacFromCache)) {
                wifiMacFromCache = "";
            } else if (isWifiEnabled()) {
                cache.putString("ott_wifimac", wifiMacFromCache);
            }

            Logger.verbose("getWifiMac -mac- tempMac = " + wifiMacFromCache);
        }
        wifiMac = wifiMacFromCache;
        wireMac = readWireMac();
        this.imei = readImei(this.context);
        // The Android id is discarded when shorter than 15 characters, when it contains a colon,
        // or when it is one of the listed repeated-digit values.
        String androidIdValue = Settings.Secure.getString(this.context.getContentResolver(), "android_id");
        if (!TextUtils.isEmpty(androidIdValue)) {
            String[] invalidIds = new String[]{"000000000000000", "0000000000000000", "111111111111111", "1111111111111111"};
            if (androidIdValue.length() < 15 || androidIdValue.contains(":") || Arrays.asList(invalidIds).contains(androidIdValue)) {
                androidIdValue = "";
            }
        } else {
            androidIdValue = "";
        }

        androidId = androidIdValue;
        String deviceIdValue;
        // The device id uses the first non-empty of the IMEI, the Android id and createUid.
        if (!TextUtils.isEmpty(this.imei)) {
            deviceIdValue = this.imei;
        } else {
            deviceIdValue = this.androidId;
        }

        if (TextUtils.isEmpty(deviceIdValue)) {
            deviceIdValue = createUid();
        }

        if (TextUtils.isEmpty(deviceIdValue)) {
            deviceIdValue = "";
        }
        Logger.debug("deviceID = " + deviceIdValue);
        deviceId = deviceIdValue;

        String romVersion = Build.VERSION.RELEASE;
        osVersion = TextUtils.isEmpty(romVersion) ? "" : romVersion;
        String phoneModelName = Build.MODEL;
        String factory = Build.MANUFACTURER;
        phoneModelName = TextUtils.isEmpty(phoneModelName) ? "" : phoneModelName;
        factory = TextUtils.isEmpty(factory) ? "" : factory;
        // Manufacturer plus model with no separator. It is sent as "di" whenever setDeviceInfo
        // left deviceInfo empty.
        defaultDeviceInfo = factory + phoneModelName;

        // Measured once as width*height in pixels, for example "1920*1080", and sent as "rl".
        if (TextUtils.isEmpty(screenResolution)) {
            if (this.windowManager == null) {
                this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            }

            DisplayMetrics metric = new DisplayMetrics();
            this.windowManager.getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;
            int height = metric.heightPixels;
            screenResolution = width + "*" + height;
            float density = metric.density;
            Logger.verbose("screenWH = " + screenResolution + " density = " + density);
        }
    }

    public final void setTerminalType(String ter) {
        sysDataDirty = true;
        terminalType = TextUtils.isEmpty(ter) ? "" : ter;
        Logger.debug("setTerminalType terminalType = " + terminalType);
    }

    public final void setRomChannel(String romChannel) {
        sysDataDirty = true;
        this.romChannel = TextUtils.isEmpty(romChannel) ? "" : romChannel;
        Logger.info("setROMChannel romChannel = " + this.romChannel);
    }

    public final void setPhoneCode(String pc) {
        pc = TextUtils.isEmpty(pc) ? "" : pc;
        sysDataDirty = true;
        phoneCode = pc;
        Logger.debug("setPhoneMember phoneCode = " + phoneCode);
    }

    public final void setVipType(String viptype) {
        sysDataDirty = true;
        vipType = TextUtils.isEmpty(viptype) ? "" : viptype;
        Logger.debug("setViptype type = " + vipType);
    }

    /**
     * Stored as given, null included. buildSysData adds it to ext only when non-empty.
     */
    public final void setPpuid(String vipId) {
        sysDataDirty = true;
        ppuid = vipId;
    }

    /**
     * Joins the five fields and any merger items with "*@*". An empty item is appended as null,
     * which StringBuffer writes as "null": ("a", "", "b", null, "c") gives
     * "a*@*null*@*b*@*null*@*c". An omitted varargs list arrives as an empty array, so the early
     * return needs merger passed as null.
     */
    public final void setSourceChannel(final String channelId, final String source,
                                       final String user, final String ua, final String other,
                                       final String... merger) {
        if (TextUtils.isEmpty(channelId) && TextUtils.isEmpty(source)
                && TextUtils.isEmpty(user) && TextUtils.isEmpty(ua)
                && TextUtils.isEmpty(other)
                && merger == null) {
            return;
        }

        sysDataDirty = true;

        StringBuffer stringBuffer = new StringBuffer();
        String[] channels = new String[]{channelId, source, user, ua, other};

        for (int i = 0; i < channels.length; ++i) {
            String channel = channels[i];
            if (TextUtils.isEmpty(channel)) {
                channel = null;
            }

            stringBuffer.append(channel);
            stringBuffer.append("*@*");
        }

        for (String item : merger == null ? new String[0] : merger) {
            if (TextUtils.isEmpty(item)) {
                item = null;
            }

            stringBuffer.append(item);
            stringBuffer.append("*@*");
        }

        sourceChannel = stringBuffer.toString();
        // Cuts off the separator appended after the last item. There is always at least one item,
        // so the index is never -1.
        int index = sourceChannel.lastIndexOf("*@*");
        sourceChannel = sourceChannel.substring(0, index);
        Logger.verbose("sourceChannel = " + sourceChannel);
    }

    /**
     * Not marked dirty, because the start type appears only in the start and exit records, never
     * in sysData.
     */
    public final void setStartType(String astype) {
        this.startType = TextUtils.isEmpty(astype) ? "" : astype;
        Logger.debug("setStartType() type = " + this.startType);
    }

    public final void setLaunchTracking(boolean enable) {
        launchTrackingEnabled = enable;
    }

    public final void setAppChannel(String value) {
        sysDataDirty = true;
        this.appChannel = TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * uploadUrl is kept once non-empty, so the host chosen here stays fixed after the first
     * successful build.
     */
    public final void setEnvType(int envType) {
        this.envType = envType;
    }

    /**
     * Does not raise the dirty flag, so the value reaches sysData only on a rebuild triggered by
     * another setter.
     */
    public final void setMacValue(final String macValue) {
        this.macValue = TextUtils.isEmpty(macValue) ? "" : macValue;
        Logger.verbose("setMacValue() = " + this.macValue);
    }


    /**
     * For example, a resume 10 s after a stop keeps the session id and page count, while a resume
     * after 45 s creates a new id and restarts sec at 0. The timer restarts either way, with 120 s
     * becoming 120,000 ms.
     */
    final void resumeSession() {

        if (!initialSent) {
            String url = ConfigUrlBuilder.getInstance(this.context).build(protocol,
                    envType, appId);
            this.sender.loadConfig(url);
        }
        long now = System.currentTimeMillis();
        if (now - lastStopTime > 30 * 1000L) {
            sysDataDirty = true;
            this.sessionId = SessionIdUtil.create(this.deviceId);
            Logger.debug("setSessionID--called:" + this.sessionId);
            pageCount = 0;
        }
        startTimer(intervalSeconds * 1000L);
    }

    /**
     * Cancelling first ensures only one timer runs. The first run waits one full interval and then
     * repeats at that period.
     */
    private void startTimer(long interval) {
        cancelTimer();
        Logger.debug("start timer task");
        timer = new Timer();
        timerTask = new SessionTimerTask(this);
        timer.schedule(timerTask, interval, interval);
    }

    /**
     * Both the Timer and its task are cancelled and dropped, so startTimer can safely create new
     * ones.
     */
    public final void cancelTimer() {
        Logger.debug("cancel timer task");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * The scheme follows protocol, and the host comes from the cache key for envType. If the host
     * is missing or envType is not 0 to 2, "" is returned and nothing is saved, so sendData tries
     * again next time.
     */
    private String buildUploadUrl() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(protocol == 1 ? "https://" : "http://");
        String host = "";
        switch (envType) {

            case 0:
                host = cache.getString("ott_sitUrl");

                break;
            case 1:
                host = cache.getString("ott_prdUrl");

                break;
            case 2:
                host = cache.getString("ott_preUrl");
                break;
            default:
                break;
        }

        if (TextUtils.isEmpty(host)) {
            return "";
        }
        stringBuffer.append(host);
        this.sender.saveValue("ott_upload_url", stringBuffer.toString());
        return stringBuffer.toString();
    }

    // Fallback id built from the lengths of the build properties.
    private static String createUid() {
        // The result is "S" followed by 13 digits, 14 characters in all, and it stays stable for a
        // given build. From API 21 it uses the first supported ABI; older versions use CPU_ABI.
        StringBuilder result = new StringBuilder();
        if (Build.VERSION.SDK_INT >= 21) {
            result.append("S").append(Build.BOARD.length() % 10).append(Build.BRAND.length() % 10).append(Build.SUPPORTED_ABIS[0].length() % 10).append(Build.DEVICE.length() % 10).append(Build.DISPLAY.length() % 10).append(Build.HOST.length() % 10).append(Build.ID.length() % 10).append(Build.MANUFACTURER.length() % 10).append(Build.MODEL.length() % 10).append(Build.PRODUCT.length() % 10).append(Build.TAGS.length() % 10).append(Build.TYPE.length() % 10).append(Build.USER.length() % 10);
        } else {
            result.append("S").append(Build.BOARD.length() % 10).append(Build.BRAND.length() % 10).append(Build.CPU_ABI.length() % 10).append(Build.DEVICE.length() % 10).append(Build.DISPLAY.length() % 10).append(Build.HOST.length() % 10).append(Build.ID.length() % 10).append(Build.MANUFACTURER.length() % 10).append(Build.MODEL.length() % 10).append(Build.PRODUCT.length() % 10).append(Build.TAGS.length() % 10).append(Build.TYPE.length() % 10).append(Build.USER.length() % 10);
        }

        String creatUID = result.toString();
        Logger.verbose("creatUID = " + creatUID);
        return creatUID;
    }

    /**
     * Any failure, including a missing package, yields "".
     */
    private String readVersionName() {
        try {
            if (this.packageManager == null) {
                this.packageManager = this.context.getPackageManager();
            }

            return this.packageManager.getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The flag is cleared before the checks, so with an empty appId sysData stays "" until some
     * setter marks it dirty again.
     */
    private void buildSysData() {
        Logger.verbose("isUpdate = " + sysDataDirty);
        if (!sysDataDirty) {
            return;
        }

        sysDataDirty = false;
        this.sysData = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // This return leaves the method before saveValue, so the stored system data keeps its
            // previous value.
            if (TextUtils.isEmpty(this.appId)) {
                this.sysData = "";
                return;
            }
            jsonObject.put("i", this.appId);
            jsonObject.put("v", "2.1.6");
            if (!TextUtils.isEmpty(this.ebuyId)) {
                jsonObject.put("snid", this.ebuyId);
            }
            if (!TextUtils.isEmpty(this.loginId)) {
                jsonObject.put("login_id", this.loginId);
            }
            if (!TextUtils.isEmpty(this.ppId)) {
                jsonObject.put("ppid", this.ppId);
            }
            if (!TextUtils.isEmpty(this.terminalType)) {
                jsonObject.put("ter", this.terminalType);
            }
            if (!TextUtils.isEmpty(this.appChannel)) {
                jsonObject.put("apcn", this.appChannel);
            }
            if (!TextUtils.isEmpty(this.sourceChannel)) {
                jsonObject.put("srcn", this.sourceChannel);
            }

            // Falls back to the versionName read in init when setAppVersion gave nothing.
            jsonObject.put("apv", TextUtils.isEmpty(appVersion) ? localAppVersion : appVersion);

            jsonObject.put("di", TextUtils.isEmpty(deviceInfo) ? defaultDeviceInfo : deviceInfo);

            if (!TextUtils.isEmpty(romChannel)) {
                jsonObject.put("romcn", romChannel);
            }
            // Sampled only when the JSON is rebuilt, so the reported network type changes only
            // after a setter marks sysData dirty.
            String connectType = getNetworkType();
            Logger.verbose("connectType = " + connectType);
            jsonObject.put("nt", connectType);

            jsonObject.put("os", osVersion);

            if (!TextUtils.isEmpty(phoneCode)) {
                jsonObject.put("phn", phoneCode);
            }
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = SessionIdUtil.create(deviceId);
            }
            jsonObject.put("sid", sessionId);
            if (!TextUtils.isEmpty(vipType)) {
                jsonObject.put("utp", vipType);
            }

            // macValue is filled from getMacValue once and then reused. setMacValue does not set
            // the dirty flag, so a value set there appears only on the next rebuild. "vid" is
            // always recomputed from getMacValue.
            if (TextUtils.isEmpty(macValue)) {
                macValue = getMacValue();
            }
            jsonObject.put("mac", macValue);
            jsonObject.put("vid", getMacValue());

            Map resultMap = new HashMap();
            if (extraSysExt != null) {
                resultMap.putAll(extraSysExt);
            }
            // imei_id and Android_id are always present, as "" when unknown, and they overwrite
            // same-named keys from extraSysExt.
            if (TextUtils.isEmpty(imei)) {
                imei = "";
            }
            if (TextUtils.isEmpty(androidId)) {
                androidId = "";
            }
            resultMap.put("imei_id", imei);
            resultMap.put("Android_id", androidId);
            if (!TextUtils.isEmpty(ppuid)) {

                resultMap.put("ppuid", ppuid);
            }
            JSONObject jsonExt = new JSONObject(resultMap);
            jsonObject.put("ext", jsonExt);
            this.sysData = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.verbose("SAData---sysdata:" + this.sysData);
        this.sender.saveValue("ott_sysData", this.sysData);
    }

    /**
     * Prefers the wired MAC, then the Wi-Fi MAC, and finally the build-derived createUid string.
     */
    private String getMacValue() {

        Logger.verbose("wireMacValue = " + wireMac);

        Logger.verbose("wifiMacValue = " + wifiMac);
        if (TextUtils.isEmpty(wireMac)) {
            if (TextUtils.isEmpty(wifiMac)) {
                return createUid();
            } else {
                return wifiMac;
            }
        } else {
            return wireMac;
        }
    }

    /**
     * On Android M and later, the first slot that returns a non-empty id wins. Any exception, such
     * as a missing phone-state permission, is logged and the value read so far is returned.
     */
    @SuppressLint({"MissingPermission"})
    private String readImei(Context context) {
        if (this.telephonyManager == null) {

            this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

        }
        String imei = "";

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int i = 0; i < this.telephonyManager.getPhoneCount(); i++) {
                    imei = this.telephonyManager.getDeviceId(i);
                    if (!TextUtils.isEmpty(imei)) {
                        break;
                    }
                }
            } else {
                imei = this.telephonyManager.getDeviceId();
            }

            // Only 15-character ids that are not one repeated digit are kept
            if (TextUtils.isEmpty(imei) || imei.length() != 15
                    || Arrays.binarySearch(new String[]{"000000000000000", "111111111111111", "222222222222222", "333333333333333", "444444444444444", "555555555555555", "666666666666666", "777777777777777", "888888888888888", "999999999999999"}, imei) >= 0) {
                imei = "";
            }

            this.sysDataDirty = true;
        } catch (Exception e) {
            Logger.error(context, e.getMessage());
        }

        return imei;
    }

    /**
     * Returns the cached wired MAC if present. Otherwise it reads the first line of the eth0
     * address file and strips spaces and hyphens, keeping colons. A missing file or empty read
     * gives "", and only non-empty results are cached.
     */
    private String readWireMac() {
        String cacheWireMac = this.cache.getString("ott_wiremac");
        if (!TextUtils.isEmpty(cacheWireMac)) {
            return cacheWireMac;
        }

        FileInputStream inputStream = null;
        BufferedReader reader = null;
        String tempMac = "";
        try {
            File file = new File("/sys/class/net/eth0/address");
            inputStream = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String line = reader.readLine();
            tempMac = line.replaceAll(" ", "");
            tempMac = tempMac.replaceAll("-", "");
        } catch (Exception ex) {
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }

        if (!TextUtils.isEmpty(tempMac)) {
            cache.putString("ott_wiremac", tempMac);
        } else {
            tempMac = "";
        }
        Logger.verbose("getWireMac tempMac = " + tempMac);
        return tempMac;
    }

    /**
     * Reads the whole file. An IOException is logged and whatever was read until then, possibly
     * "", is returned.
     */
    private static String readFileAsString(String filePath) {
        StringBuffer content = new StringBuffer(1000);
        try {
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            char[] buffer = new char[1024];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                content.append(String.valueOf(buffer, 0, len));
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.verbose("-mac- loadFileAsString() = " + content.toString());
        return content.toString();
    }

    /**
     * Returns false before init has set the context.
     */
    private boolean isWifiEnabled() {
        if (this.context == null) {
            return false;
        }
        WifiManager wm = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        return wm.isWifiEnabled();
    }

    /**
     * Each byte of wlan0's hardware address becomes two uppercase hex digits, the pairs are joined
     * by colons, and the trailing colon is removed. Any failure leaves "".
     */
    private static String getWifiMacValue() {
        String wifiMacAddress = "";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes != null) {
                        StringBuilder hex = new StringBuilder();
                        for (byte b : macBytes) {
                            hex.append(String.format("%02X:", b));
                        }
                        if (hex.length() > 0) {
                            hex.deleteCharAt(hex.length() - 1);
                        }
                        wifiMacAddress = hex.toString();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (TextUtils.isEmpty(wifiMacAddress)) {
            wifiMacAddress = "";
        }
        Logger.verbose("-mac- getWifiMacValue() = " + wifiMacAddress);
        return wifiMacAddress;
    }

    /**
     * Returns the no-network label when there is no active connected or connecting network, and
     * also when any exception occurs. Mobile subtypes map to 2G, 3G or 4G, and unlisted subtypes
     * give "unknown".
     */
    private String getNetworkType() {

        String netWorkType = "无网络";
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectMgr.getActiveNetworkInfo();
            if (info == null || !info.isConnectedOrConnecting()) {
                return netWorkType;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                    netWorkType = "Wired";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netWorkType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            netWorkType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netWorkType = "4G";
                            break;
                        default:
                            netWorkType = "unknown";
                            break;
                    }
                    break;

                case ConnectivityManager.TYPE_WIFI:
                    netWorkType = "WiFi";
                    break;
                default:
                    netWorkType = "unknown";
                    break;
            }
        } catch (SecurityException ex) {
            Logger.debug("权限错误，请添加权限android.permission.ACCESS_NETWORK_STATE");
        } catch (Exception ex) {
            Logger.debug("获取网络状态发送异常");
        }
        return netWorkType;
    }

    /**
     * Keys must be Strings or the cast throws. With Android's JSONObject a null value removes the
     * key instead of writing it. A JSONException is logged and the partly filled object is
     * returned.
     */
    private static String mapToJsonString(Map dataMap) {

        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry entry : (Set<Map.Entry>) dataMap.entrySet()) {
                jsonObject.put((String) entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


    static void notifyLogoutFinished(StatisticsManager manager) {
        if (manager.logoutCallback != null) {
            manager.logoutCallback.logoutFinish();
        }
    }

    /**
     * The URL is built lazily, sysData is rebuilt only if dirty, and then the sender uploads with
     * the given code.
     */
    private void sendData(int env) {

        if (TextUtils.isEmpty(this.uploadUrl)) {
            this.uploadUrl = buildUploadUrl();
        }
        buildSysData();
        sender.upload(uploadUrl, env);
    }

    /**
     * LogoutTask runs on the main thread. Off the main thread this only queues it.
     */
    public final void logout(final boolean clearPageInfo, final String keepKeyStart,
                             final String keepKeyEnd, final LogoutCallBackInterface listener) {
        runOnMainThread(new LogoutTask(this, listener, clearPageInfo, keepKeyStart,
                keepKeyEnd));
    }

    /**
     * Adds its fields to the map passed in; track hands over its own copy. An empty map is logged
     * and nothing is saved.
     */
    public final void trackPlay(Map dataMap, Map ext) {
        Logger.debug("Static---setPlay---start--");
        if (dataMap.size() > 0) {
            if (ext != null && ext.size() > 0) {
                dataMap.put("ext", new JSONObject(ext));
            }
            if (!TextUtils.isEmpty(this.userMode)) {
                dataMap.put("um", this.userMode);
            }
            String spoutTime = TimeUtil2.now();
            dataMap.put("ct", spoutTime);
            dataMap.put("sec", "" + pageCount);

            this.sender.saveEvent("ott_play", mapToJsonString(dataMap));

        } else {

            Logger.verbose("-setPlay- 数据有误");
        }
        Logger.debug("Static---setPlay---end--");
    }

    /**
     * Unlike the stored events, this resolves the URL and refreshes sysData itself, because
     * sendNow transmits at once.
     */
    public final void trackPlayOnline(Map dataMap, Map ext) {
        Logger.debug("Static---setPlayOnline---start--");
        if (dataMap.size() > 0) {
            if (ext != null && ext.size() > 0) {
                dataMap.put("ext", new JSONObject(ext));
            }
            String spoutTime = TimeUtil2.now();
            dataMap.put("ct", spoutTime);
            dataMap.put("sec", "" + pageCount);
            if (TextUtils.isEmpty(this.uploadUrl)) {
                this.uploadUrl = buildUploadUrl();
            }
            buildSysData();
            this.sender.sendNow(uploadUrl, mapToJsonString(dataMap));
        } else {
            Logger.verbose("-setPlayOnline- 数据有误");
        }
        Logger.debug("Static---setPlayOnline---end--");
    }

    public final void trackCustomEvent(Map customEventDic, Map ext) {
        Logger.debug("Static---setCustomEvent---start--");
        if (customEventDic.size() > 0) {

            if (ext != null && ext.size() > 0) {
                customEventDic.put("ext", new JSONObject(ext));
            }
            String spoutTime = TimeUtil2.now();
            customEventDic.put("ct", spoutTime);
            customEventDic.put("sec", "" + pageCount);
            this.sender.saveEvent("ott_customevent", mapToJsonString(customEventDic));
        } else {
            Logger.verbose("-setCustomEvent- 数据有误");
        }
        Logger.debug("Static---setCustomEvent---end--");
    }

    /**
     * Submits only when H5 PV is enabled and pvOld is one of "1", "2", "14" or "15": "14" submits
     * and "3" does not. It always returns true. The single-thread executor, recreated if null or
     * shut down, runs SubmitTask items in submission order.
     */
    public final boolean submitTask(String pageData, String pvOld) {
        Logger.verbose("StatisticsService defaultValue = " + pvOld);
        Logger.verbose("StatisticsService message = " + pageData);
        Logger.verbose("useArraysBinarySearch isH5PV = " + this.h5PvEnabled);
        boolean shouldSubmit = false;
        if (h5PvEnabled) {

            if (!TextUtils.isEmpty(pvOld)) {
                List pvTypes = Arrays.asList(new String[]{"1", "2", "14", "15"});
                if (pvTypes.contains(pvOld)) {
                    shouldSubmit = true;
                }
            }
        }
        if (shouldSubmit) {

            ExecutorHolder executorHolder = ExecutorHolder.getInstance();
            if (executorHolder.executor == null || executorHolder.executor.isShutdown()) {
                executorHolder.executor = Executors.newSingleThreadExecutor();
            }
            executorHolder.executor.execute(new SubmitTask(this, pageData));

        }
        return true;
    }

    /**
     * The control mode goes into start and exit records as "cm", and the user mode into search and
     * play events as "um". Neither is marked dirty, because sysData uses neither.
     */
    public final void setPPTVMode(String controlMode, String userMode) {
        this.controlMode = TextUtils.isEmpty(controlMode) ? "" : controlMode;
        this.userMode = TextUtils.isEmpty(userMode) ? "" : userMode;
        Logger.debug("setPPTVMode() controlMode = " + this.controlMode + " userMode = " + this.userMode);
    }

    /**
     * The values are stored as given. Null or empty ids are left out of the next sysData.
     */
    public final void setSnIds(String ebuyId, String ppId, String loginId) {
        sysDataDirty = true;
        this.ebuyId = ebuyId;
        this.ppId = ppId;
        this.loginId = loginId;
        Logger.debug("set sn id > ebuyId= " + this.ebuyId + ",ppId=" + this.ppId + ",loginId" + this.loginId);
    }

    /**
     * deltaTag is written into launchExt itself, so it remains there until clearSession. The
     * record is saved even if a JSONException stops it partway.
     */
    public final void sendAppExit(String deltaTag, String appLaunchTime, String success) {
        Logger.info("app exit sdknm:" + deltaTag);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apst", appLaunchTime);
            jsonObject.put("apet", TimeUtil2.now());
            jsonObject.put("aprt", success);

            jsonObject.put("rl", this.screenResolution);

            if (!TextUtils.isEmpty(this.cpuInfo)) {
                jsonObject.put("ac", this.cpuInfo);
            }

            if (!TextUtils.isEmpty(this.startType)) {
                jsonObject.put("apstp", this.startType);
            }

            if (!TextUtils.isEmpty(this.controlMode)) {
                jsonObject.put("cm", this.controlMode);
            }

            if (!TextUtils.isEmpty(deltaTag)) {
                this.launchExt.put("sdknm", deltaTag);
            }

            JSONObject jsonExt = new JSONObject(this.launchExt);
            jsonObject.put("ext", jsonExt);
        } catch (JSONException e) {

            Logger.verbose("launch end exception:" + e.toString());
        }
        this.sender.saveEvent("ott_appEndTime", jsonObject.toString());
    }

    public final void setProtocol(int httpMode) {
        protocol = httpMode;
    }

    public final void setCpuInfo(String cpuInfo) {
        Logger.verbose("setCPUInfo() = " + cpuInfo);
        this.cpuInfo = TextUtils.isEmpty(cpuInfo) ? "" : cpuInfo;
        Logger.debug("setCPUInfo info = " + this.cpuInfo);
    }

    /**
     * Requires pendingPageInfo to be non-null; every caller checks first. It adds the out time
     * "ot", saves a copy as ott_page and clears the pending page.
     */
    final void saveH5PageInfo() {
        Logger.info("pageinfo---saveH5PageInfo---start--");
        String outTime = TimeUtil2.now();
        pendingPageInfo.put("ot", outTime);
        this.sender.saveEvent("ott_page", mapToJsonString(new HashMap(pendingPageInfo)));
        pendingPageInfo = null;
        Logger.info("pageinfo---saveH5PageInfo---end--");
    }

    /**
     * Flushes the previous H5 page and then holds the new one as pending. That page is saved with
     * its out time when the next page info, native resume or pause, or app stop arrives. The
     * page's "curl" is taken from "pn", and "pn" also becomes the next page's "furl": after pn "a"
     * then pn "b", the second record has furl "a".
     */
    public final void onPageInfo(Map dataMap) {
        Logger.debug("pageinfo---onPageInfo---start--");
        if (pendingPageInfo != null) {
            saveH5PageInfo();
        }
        if (dataMap.size() > 0) {
            String pageUrl = (String) dataMap.get("curl");
            if (TextUtils.isEmpty(pageUrl)) {
                return;
            }
            String outTime = TimeUtil2.now();
            Map resultData = new HashMap();
            resultData.put("pageurl", pageUrl);
            resultData.put("it", outTime);
            String nextPage = (String) dataMap.get("pn");
            resultData.put("curl", nextPage);
            resultData.put("furl", previousPageUrl);
            previousPageUrl = nextPage;
            ++pageCount;
            resultData.put("sec", "" + pageCount);
            resultData.put("viewtp", dataMap.get("viewtp"));
            String str = this.cache.getString("accessing");
            Logger.info("Static---ACCESSING = " + str);
            if (!TextUtils.isEmpty(str) && str.endsWith("1")) {
                this.sender.saveEvent("ott_page_new", mapToJsonString(resultData));
            }
            pendingPageInfo = resultData;
        } else {
            Logger.verbose("pageinfo---onPageInfo- 数据有误");
        }
        Logger.debug("pageinfo---onPageInfo---end--");
    }

    /**
     * Every stack entry with the same curl produces an ott_page record. In each, the resume-time
     * fields are overwritten by the pause fields and "ot" is added. Only the last match is
     * removed: for a stack [A, B, A], pausing A saves two records and removes index 2.
     */
    private void handlePageOnPause(Map onPauseInfo, Map ext) {
        Logger.debug("Static---onPause---start--");
        Logger.debug(onPauseInfo.toString());
        if (pendingPageInfo != null) {
            saveH5PageInfo();
        }
        String outTime = TimeUtil2.now();
        Map startStopInfo = new HashMap();
        int pageIndex = -1;
        for (int i = 0; i < pageStack.size(); i++) {

            Map map = (Map) pageStack.get(i);
            String onPausePageUrl = (String) onPauseInfo.get("curl");
            if (onPausePageUrl.equals(map.get("curl"))) {

                startStopInfo.putAll(map);
                startStopInfo.putAll(onPauseInfo);

                startStopInfo.put("ot", outTime);
                if (ext != null && ext.size() > 0) {
                    startStopInfo.put("ext", new JSONObject(ext));
                }

                this.sender.saveEvent("ott_page", mapToJsonString(startStopInfo));

                pageIndex = i;
            }
        }
        if (pageIndex >= 0) {
            pageStack.remove(pageIndex);
            Logger.debug("pageNumber--" + pageCount);
        }

        Logger.debug("Static---onPause---end--");
    }

    /**
     * Adds its fields to the map passed in. An empty map is logged and nothing is saved.
     */
    public final void trackClick(Map map, Map ext) {
        Logger.debug("Static---setClick---start--");
        if (map.size() > 0) {
            if (ext != null && ext.size() > 0) {
                map.put("ext", new JSONObject(ext));
            }
            String spoutTime = TimeUtil2.now();
            map.put("ct", spoutTime);
            map.put("sec", "" + pageCount);

            this.sender.saveEvent("ott_click", mapToJsonString(map));

        } else {

            Logger.verbose("-setClick- 数据有误");
        }
        Logger.debug("Static---setClick---end--");
    }

    /**
     * Read only by submitTask.
     */
    public final void setH5Pv(boolean enable) {
        h5PvEnabled = enable;
    }
}
