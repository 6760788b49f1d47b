/*
 * Keeps a live-channel SQLite database file in app storage, refreshes it from the network, and
 * reads channel and category rows from it. init() reads the stored version from vst_ver and
 * compares it with the "uptime" in the stub config JSON. When an update is needed it downloads a
 * replacement, opens the file and copies it to a backup, and if opening fails it opens the backup
 * instead. getLocalChannels and getChannelTypes query the mDB that init opened, so init must
 * succeed first, and close releases it. Instance methods that touch mDB are synchronized on the
 * single instance, and the static lookups lock that same object.
 */
package com.brivelia.live.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.dev.common.base.ComponentContext;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.util.DbUtil;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.Utils;
import com.brivelia.live.config.DomainConfig;
import com.brivelia.net.OkHttpManager;
import com.brivelia.player.parse.SoManagerBridge;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 所有的Data数据
 */
public class MainLiveDBHelper {

	private static final String TAG = MainLiveDBHelper.class.getSimpleName();
	/**
	 * Lazily created by getInstance and then shared by every caller, including the static lookups.
	 */
	private static MainLiveDBHelper sInstance;

	/**
	 * Resolved through getFileStreamPath. Downloads are first written to this path with ".tmp"
	 * appended, then renamed onto it.
	 */
	private static String DB_NAME = "live.db";
	
	/**
	 * Refreshed by updateBackUp after each successful open of the main file. init opens it only
	 * when the main file cannot be opened.
	 */
	private static String DB_BACKUP_NAME = "live_bk.db";

	/**
	 * Set by init and reset to null by close. Both query methods dereference it directly, so it
	 * must be open when they run.
	 */
	private SQLiteDatabase mDB = null;

	private static final String TABLE_VER = "vst_ver";
	private static final String TABLE_DATA = "vst_tvdata";
	/**
	 * Column read by getDBVersion from the first vst_ver row.
	 */
	private static final String FILED_VER = "vst_ver";
	private static final String FILED_TITLE = "vst_title";
	private static final String FILED_NUM = "vst_num";
	private static final String FILED_CAT = "vst_cat";
	private static final String FILED_EPGID = "vst_epgid";
	private static final String FILED_BACKID = "vst_backid";
	private static final String FILED_VID = "vst_vid";
	private static final String FILED_AREA = "vst_area";
	private static final String FILED_QXD = "vst_qxd";
	private static final String FILED_URLLIST = "vst_urllist";
	private static final String FILED_TSURL = "vst_tsurl";
	private static final String FILED_SHOW = "vst_show";
	private static final String FILED_INITIALS = "vst_initials";
	private static final String FILED_BLOCKAREA = "vst_blockarea";
	private static final String FILED_TVBACKURL = "vst_tvbackurl";
	private static final String FILED_HIDE_IN_ALL = "vst_hide";
	private static final String FILED_SHOWAREA = "vst_showarea";
	private static final String FILED_DIFF = "vst_diff";
	private static final String FILED_SHOP = "vst_shop";
	private static final String SPLIT = "#";

	private static final String SQL_VERSION = "select * from vst_ver"; 
	/**
	 * Only rows with vst_status 1 are read. The sorted variant is chosen when the table has a
	 * vst_sort column.
	 */
	private static final String SQL_CHANNELS = "select * from vst_tvdata where vst_status =1";
	private static final String SQL_TYPES = "select * from vst_tvitem ";
	private static final String SQL_CHANNELS_SORTED = "select * from vst_tvdata where vst_status =1 order by vst_sort asc";

	private Context mContext;

	private MainLiveDBHelper(Context context) {
		this.mContext = context;
	}

	/**
	 * Double-checked locking builds the instance once. It keeps the application context, so any
	 * context passed on later calls is ignored.
	 */
	public static MainLiveDBHelper getInstance(Context context) {
		if (sInstance == null) {
			synchronized (MainLiveDBHelper.class) {
				if (sInstance == null) {
					sInstance = new MainLiveDBHelper(context.getApplicationContext());
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * 重新加载最新的数据库直播源
	 */
	public static boolean reloadDB(Context context) {
	     // With the main file gone, init starts from version 1. It downloads unless the stub
	     // config's uptime is 1 or less, and it falls back to the backup file if the download
	     // fails. The method returns true whatever init reports.
	     File file = new File(getDBPath(context));
        if (file.exists()) {
            file.delete();
        }
        MainLiveDBHelper dbHelper = getInstance(context);
        dbHelper.init();
        return true;
	}

	public synchronized boolean init() {
		LogUtil.i(TAG, "plugin-->init");
		String baseUrl = DomainConfig.getInstance().getLiveUrl();
		LogUtil.i(TAG, "plugin-->baseUrl = " + baseUrl);
		File dbFile = new File(getDBPath(mContext));
		LogUtil.i(TAG, "plugin-->dbFile = " + dbFile);
		// Stays 1 when the file is missing or its version cannot be read. This value is also sent
		// as ver= in the fallback URL.
		long cur = 1;
		LogUtil.i(TAG, "plugin-->dbFile.exists() = " + dbFile.exists());
		if (dbFile.exists()) {
			try {
				// The file is opened only to read its version, then closed before any download
				// replaces it.
				mDB = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
				cur = getDBVersion();
				mDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		String stubConfigData = SoManagerUtil.getStubConfigData();
		// Stays true when there is no config or the config fails to parse, so a download is then
		// attempted. dbUrl stays null unless both "uptime" and "url" were read.
		boolean needUpdate = true;
		String dbUrl=null;
		if(!TextUtils.isEmpty(stubConfigData)){
		    try {
                JSONObject configJson = new JSONObject(stubConfigData);
                JSONObject dbJson= configJson.optJSONObject("db");
                int upTime=dbJson.getInt("uptime");
                dbUrl=dbJson.getString("url");
                // Example: stored version 20 with uptime 21 downloads; uptime 20 or lower keeps
                // the local file.
                if(upTime > cur){
                    needUpdate = true;
                }else{
                    needUpdate=false;
                }
                LogUtil.i(TAG, "cur = " + cur + " upTime = " + upTime + " needUpdate = " + needUpdate);
            } catch (Exception e) {
                e.printStackTrace();
            } 
		}
		if(needUpdate){
		    String url = null;
	        boolean retry = false;
	        // The config URL is tried first. Without one, and for the retry, the live base URL
	        // with list.vst?ver=<cur> is used.
	        if(TextUtils.isEmpty(dbUrl)){
	            url = baseUrl+"/list.vst?ver=" + cur;
	        }else{
	            url=dbUrl;
	        }
	        LogUtil.i(TAG, "url=" + url);
	        // loadDBFile returns false on any failure. The retry's result is not checked; what
	        // follows depends only on whether the file exists.
	        retry = !loadDBFile(url);
	        if (retry) {
	            url = baseUrl+"/list.vst?ver=" + cur;
                LogUtil.i(TAG, "retry downlading");
                loadDBFile(url);
	        }
		}
		LogUtil.i(TAG, "plugin-->dbFile.exists() = " + dbFile.exists());
		boolean sucess = false;
		// A failed download never touches this file, because loadDBFile renames its temp file only
		// on success. A file from an earlier run can therefore still be opened here.
		if (dbFile.exists()) {
			try {
				mDB = SQLiteDatabase.openDatabase(getDBPath(mContext), null, SQLiteDatabase.OPEN_READWRITE);
				sucess = true;
				LogUtil.i(TAG, "plugin-->sucess = " + sucess);
				updateBackUp();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// If the backup is missing or unreadable, openDatabase throws and init returns false.
		if (!sucess) {
			// 初始化失败，
			try{
				LogUtil.i(TAG, "try to load backup db");
				mDB = SQLiteDatabase.openDatabase(getDBPath(mContext,true), null, SQLiteDatabase.OPEN_READWRITE);
				sucess = true;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if (sucess) {
			// Reports the version of whichever file was actually opened, main or backup.
			SoManagerBridge.setDbVersion(getDBVersion()+"");
		}
		return sucess;
	}

    /**
     * Copies the main file byte for byte to the backup path after deleting any old backup. Any
     * exception ends the copy silently.
     */
    private void updateBackUp() {
        InputStream is;
        try {
        is = new FileInputStream(new File(getDBPath(mContext,false)));
        File file=new File(getDBPath(mContext,true));
        if(file.exists())file.delete();
        OutputStream os= new FileOutputStream(file);
        byte[] buff = new byte[1024];
        int len = 0;
            while ((len = is.read(buff)) > 0) {
                os.write(buff, 0, len);
            }
            is.close();
            os.close();
            LogUtil.i(TAG, "update back up success");
        } catch (Exception e) {
        }
        
    }

	/**
	 * Returns the vst_ver value of the first row, or 1 when the table has no rows. Query errors
	 * propagate to the caller.
	 */
	private synchronized long getDBVersion() {
		Cursor cursor = null;
		long version = 1;
		try {
			cursor = mDB.rawQuery(SQL_VERSION, null);
			if(cursor != null && cursor.moveToFirst()) {
				version = cursor.getLong(cursor.getColumnIndex(FILED_VER));
			}
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return version;
	}

	public static String getDBPath(Context context) {
		return getDBPath(context,false);
	}

	/**
	 * Both names resolve inside the app's private files directory.
	 */
	public static String getDBPath(Context context,boolean isBackup) {
		return context.getFileStreamPath(isBackup? DB_BACKUP_NAME : DB_NAME).getAbsolutePath();
	}

	/**
	 * Builds one LiveChannel per row that passes the hide and package filters, in query order. It
	 * returns null only when rawQuery yields no cursor. Optional columns are read only after
	 * getColumnIndex finds them, so files lacking those columns still load with defaults.
	 */
	public synchronized ArrayList<LiveChannel> getLocalChannels() {
	    long start = System.currentTimeMillis();
		ArrayList<LiveChannel> list = null;
		Cursor cursor = null;
		try{
		LogUtil.i(TAG, "plugin-->mDB = " + mDB);
		String sql = DbUtil.hasColumn(mDB, TABLE_DATA, "vst_sort")?  SQL_CHANNELS_SORTED:SQL_CHANNELS;
		cursor = mDB.rawQuery(sql,null);
		LogUtil.i(TAG, "cursor = " + cursor);
		if(cursor != null) {
			list = new ArrayList<LiveChannel>();
			while(cursor.moveToNext()) {
				String vid = cursor.getString(cursor.getColumnIndex("vst_vid"));
				int num = cursor.getInt(cursor.getColumnIndex("vst_num"));
				int shop=0;
				if(cursor.getColumnIndex("vst_shop") != -1) shop=cursor.getInt(cursor.getColumnIndex("vst_shop"));
				// The shop flag counts as set only when vst_shop equals 1; SoManagerUtil decides
				// from the number and that flag.
				if(SoManagerUtil.hideChannel(num, shop==1)) {
					continue;
				}
				String diff = cursor.getString(cursor.getColumnIndex("vst_diff"));
				boolean show = false;
				// vst_diff holds '|'-separated codes, and a row is kept only when one of them
				// equals ComponentContext.Package_Code. Example: "ab|cd" is kept when Package_Code
				// is "cd". An empty value is treated as the single code "xw".
				String[] allDiffs = TextUtils.isEmpty(diff) ? new String[] {"xw"} : diff.split("\\|");
				for (String a : allDiffs) {
					if (TextUtils.equals(a, ComponentContext.Package_Code)) {
						show = true;
						break;
					}
				}
				if (!show) {
					continue;
				}
				String cat = cursor.getString(cursor.getColumnIndex("vst_cat"));
				String title = cursor.getString(cursor.getColumnIndex("vst_title"));
				int epgid = cursor.getInt(cursor.getColumnIndex("vst_epgid"));
				int backid = cursor.getInt(cursor.getColumnIndex("vst_backid"));
				String area = cursor.getString(cursor.getColumnIndex("vst_area"));

				String qxd = cursor.getString(cursor.getColumnIndex("vst_qxd"));
				String urllist = cursor.getString(cursor.getColumnIndex("vst_urllist"));
				String tsurl = cursor.getString(cursor.getColumnIndex("vst_tsurl"));
				String showText = cursor.getString(cursor.getColumnIndex("vst_show"));
				String initials = "";
				if(cursor.getColumnIndex("vst_initials") != -1) initials = cursor.getString(cursor.getColumnIndex("vst_initials"));
				String backUrl = "";
				if(cursor.getColumnIndex("vst_tvbackurl") != -1) backUrl = cursor.getString(cursor.getColumnIndex("vst_tvbackurl"));
				boolean hideInAll = false;
				if(cursor.getColumnIndex("vst_hide") != -1)  hideInAll = 1 == cursor.getInt(cursor.getColumnIndex("vst_hide"));
				
				String epgCode = null;
				int index = cursor.getColumnIndex("vst_epgcode");
				if(index >= 0){
					epgCode = cursor.getString(index);
				}
				String showArea = "";
				if(cursor.getColumnIndex("vst_showarea") != -1) showArea = cursor.getString(cursor.getColumnIndex("vst_showarea"));
				String blockArea = "";
				if(cursor.getColumnIndex("vst_blockarea") != -1) blockArea = cursor.getString(cursor.getColumnIndex("vst_blockarea"));

				LiveChannel lc = new LiveChannel();
				lc.backUrl = backUrl;
				lc.epgCode = epgCode;
				lc.vid = vid;
				lc.number = num;
				lc.initials = initials;
				lc.source = "频道";

				lc.show = showText;
				lc.hideInAll = hideInAll;
				lc.shop = shop;
				
				// Each '#'-separated part of vst_cat becomes a category; "news#sports" gives two.
				// A non-empty initials value adds one more category from its first letter,
				// upper-cased: "cctv" adds "C".
				String[] s = cat.split(SPLIT);
				lc.types = new ArrayList<LiveType>();
				for(String sub:s) {
					LiveType lt = new LiveType("频道", sub, sub);
					lc.types.add(lt);
				}
				if(!TextUtils.isEmpty(initials)) {
					String fl = initials.substring(0, 1).toUpperCase();
					LiveType lt = new LiveType("频道", fl, fl);
					lc.types.add(lt);
				}
				lc.area = area;
				lc.areas = showArea;
				lc.excludeAreas = blockArea;
				// Only the value 1 enables EPG or playback.
				lc.hasEpg = (epgid == 1);
				lc.hasPlayback = (backid == 1);
				lc.name = title;
				// Play URLs are '#'-separated. An empty tsurl gives null rather than an empty
				// array.
				lc.urls = urllist.split(SPLIT);
				if (!TextUtils.isEmpty(tsurl)) {
					lc.tsUrls = tsurl.split(SPLIT);
				} else {
					lc.tsUrls = null;
				}
				lc.qxd = qxd;
				list.add(lc);
			}
		}
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		long end = System.currentTimeMillis();
		// Prints the elapsed load time in milliseconds.
		System.out.println("getLocalChannels" + (end - start));
		return list;
	}

	/**
	 * Turns vst_tvitem rows into LiveType categories. Rows are skipped when hideType rejects the
	 * id, when a vst_diff column exists and fails the same package match as channels, or when the
	 * app's channel is banned.
	 */
	public synchronized ArrayList<LiveType> getChannelTypes() {
		ArrayList<LiveType> list = null;
		Cursor cursor = null;
		try {
			cursor = mDB.rawQuery(SQL_TYPES, null);
			if(cursor != null) {
				list = new ArrayList<LiveType>();
				while(cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("vst_id"));
					if(SoManagerUtil.hideType(id)) {
						continue;
					}
					if (cursor.getColumnIndex("vst_diff") != -1) {
						String diff = cursor.getString(cursor.getColumnIndex("vst_diff"));
						boolean show = false;
						String[] allDiffs = TextUtils.isEmpty(diff) ? new String[] {"xw"} : diff.split("\\|");
						for (String a : allDiffs) {
							if (TextUtils.equals(a, ComponentContext.Package_Code)) {
								show = true;
								break;
							}
						}
						if (!show) {
							continue;
						}
					}
					String title = cursor.getString(cursor.getColumnIndex("vst_name"));
					long logoStartTime = 0;
					// Logo times are compared with server time in seconds. The icon is set only in
					// [start, end): with start 1000 and end 2000, now 1500 sets it and now 2000
					// does not. Missing columns leave both at 0, so no icon is set.
					if(cursor.getColumnIndex("vst_logo_start_time") != -1) logoStartTime = cursor.getInt(cursor.getColumnIndex("vst_logo_start_time"));
					long logoEndTime = 0;
					if(cursor.getColumnIndex("vst_logo_end_time") != -1) logoEndTime = cursor.getInt(cursor.getColumnIndex("vst_logo_end_time"));
					
					String logo = null;
					if(cursor.getColumnIndex("vst_logo") != -1) logo = cursor.getString(cursor.getColumnIndex("vst_logo"));
					
					String banchannel = null;
					if(cursor.getColumnIndex("vst_ban_channel") != -1) banchannel = cursor.getString(cursor.getColumnIndex("vst_ban_channel"));
					String sort = null;
					if(cursor.getColumnIndex("vst_sort") != -1)sort = cursor.getString(cursor.getColumnIndex("vst_sort"));
					String shortName=null;
					if(cursor.getColumnIndex("vst_short_name") != -1)shortName = cursor.getString(cursor.getColumnIndex("vst_short_name"));
					LiveType lt = new LiveType("频道", id, title,shortName);
					
					long now = ServerTime.getTime(mContext)/1000;
					if(!TextUtils.isEmpty(logo)){
						if(now >= logoStartTime && now < logoEndTime){
							lt.iconUrl = logo;
						}
					}
					boolean hideChannel = false;
					// vst_ban_channel is a comma list. The category is dropped when one entry
					// equals the app's umeng channel exactly; an empty list or channel bans
					// nothing.
					String umengChannel = Utils.getUmengChannel(mContext);
					if(!TextUtils.isEmpty(umengChannel) && !TextUtils.isEmpty(banchannel)){
						String[] bannedChannels = banchannel.split(",");
						if(bannedChannels != null && bannedChannels.length > 0){
							for(int i = 0 ; i < bannedChannels.length ; i ++){
								if(umengChannel.equals(bannedChannels[i])){
									hideChannel = true;
									break;
								}
							}
						}
					}
					// vst_sort is a comma list of vids, kept in the order given as this category's
					// channel order.
					if(!TextUtils.isEmpty(sort)){
						String[] sortedVids = sort.split(",");
						if(sortedVids!= null && sortedVids.length > 0 ){
							ArrayList<String> vids = new ArrayList<String>();
							for(int i = 0 ; i < sortedVids.length ; i ++){
								vids.add(sortedVids[i]);
							}
							lt.vids = vids;
						}
					}
					
					if(!hideChannel){
						list.add(lt);
					}
				}
			}
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Nulling mDB lets the static lookups see it as closed and reopen it through init.
	 */
	public synchronized void close() {
		if(mDB != null && mDB.isOpen()){
			mDB.close();
			mDB = null;
		}
	}

	
	/**
	 * Downloads from url the same way as the single-argument version, but first stores a time
	 * offset through verifyServerTime.
	 */
	private synchronized boolean loadDBFile(String url1,String url) {
		System.out.println("livedb url =" + url);
		boolean sucess = false;
		InputStream is = null;
		OutputStream os = null;
		try {
			ResponseBody response = OkHttpManager.getInstance(mContext).getBody(url);
			if(response != null) {
				long serverTime = System.currentTimeMillis();
				LogUtil.i(TAG, "serverTime = " + serverTime);
				if (serverTime > 0) {
					verifyServerTime(mContext, serverTime);
				}
				long length = response.contentLength();
				System.out.println("length =" + length);
				// A known length of 1024 bytes or less is rejected without reading. -1 means
				// chunked transfer, where the length is unknown, so the body is read anyway.
				if (length > 1024 || length == -1) {// 大于1K认为是有效DB文件; -1: 分块传输, 长度未知
					byte[] buff = new byte[2048];
					int len = 0;
					is = new BufferedInputStream(response.byteStream());
					// Marking two bytes lets the gzip header be peeked and the stream reset. A
					// compressed body is then unpacked while it is written.
					is.mark(2);
					byte[] header = new byte[2];
					int result = is.read(header);
					is.reset();
					if (result != -1 && Utils.isGZIPInputStream(header)) {
						is = new GZIPInputStream(is);
					}
					// 先写临时文件, 下载完整后再替换, 中断时保留原有DB
					File tmp = new File(getDBPath(mContext) + ".tmp");
					os = new FileOutputStream(tmp);
					long size = 0;
					while ((len = is.read(buff)) != -1) {
						os.write(buff, 0, len);
						size += len;
					}
					os.close();
					// The temp file replaces the database only when more than 1024 bytes were
					// written. A 900-byte chunked body stays in the temp file, the method returns
					// false, and the old database is kept.
					sucess = size > 1024 && tmp.renameTo(new File(getDBPath(mContext)));
				}
			} else {
				Log.d(TAG, "loadDBFile error");
			}
		} catch (Exception e) {
			LogUtil.i(TAG, "Exception-->DB异常");
			e.printStackTrace();
		} finally {
			Utils.closeIO(is);
			Utils.closeIO(os);
		}
		return sucess;
	}
	/**
	 * Used by init. It takes the same length check, gzip detection and temp-file replacement path
	 * as the overload above, without the time step.
	 */
	private synchronized boolean loadDBFile(String url) {
		boolean sucess = false;
		InputStream is = null;
		OutputStream os = null;
		try {
			ResponseBody response = OkHttpManager.getInstance(mContext).getBody(url);
			if(response != null) {
				long length = response.contentLength();
				LogUtil.i(TAG, "contentLength = " + length);
				if (length > 1024 || length == -1) {// 大于1K认为是有效DB文件; -1: 分块传输, 长度未知
					byte[] buff = new byte[2048];
					int len = 0;
					is = new BufferedInputStream(response.byteStream());
					is.mark(2);
					byte[] header = new byte[2];
					int result = is.read(header);
					is.reset();
					if (result != -1 && Utils.isGZIPInputStream(header)) {
						is = new GZIPInputStream(is);
					}
					// 先写临时文件, 下载完整后再替换, 中断时保留原有DB
					File tmp = new File(getDBPath(mContext) + ".tmp");
					os = new FileOutputStream(tmp);
					long size = 0;
					while ((len = is.read(buff)) != -1) {
						os.write(buff, 0, len);
						size += len;
					}
					os.close();
					sucess = size > 1024 && tmp.renameTo(new File(getDBPath(mContext)));
				}
			}
		} catch (Exception e) {
			LogUtil.i(TAG, "Exception-->" + e);
			e.printStackTrace();
		} finally {
			Utils.closeIO(is);
			Utils.closeIO(os);
		}
		return sucess;
	}

	/**
	 * Stores server time minus device time, in milliseconds, as "deltaTime" in the "extra"
	 * preferences. Example: server 10000 and device 9000 store 1000. commit writes synchronously.
	 */
	public static void verifyServerTime(Context context, long serverTime) {
		long selfTime = System.currentTimeMillis();
		long deltaTime = serverTime - selfTime;
		SharedPreferences extraPref = Utils.getSharedPreferences(context, "extra");
		Editor editor = extraPref.edit();
		editor.putLong("deltaTime", deltaTime);
		editor.commit();
	}

	/**
	 * Returns the vid of the first channel, in query order, whose title lower-cased with the
	 * default locale contains the given name or is contained by it. Example: the name "cctv-1 hd"
	 * matches the title "CCTV-1". It returns null when nothing matches or loading fails.
	 */
	public static String getLiveId(Context context, String name) {
		// The helper is shared: its database is opened and closed here only when no other caller has it open.
		synchronized (getInstance(context)) {
		MainLiveDBHelper dbHelper = null;
		boolean wasOpen = false;
		try {
			dbHelper = getInstance(context);
			// Records whether the database was already open, so the finally block closes it only
			// when this call opened it through init.
			wasOpen = dbHelper.mDB != null && dbHelper.mDB.isOpen();
			boolean success = wasOpen || dbHelper.init();
			if (success) {
				ArrayList<LiveChannel> channels = dbHelper.getLocalChannels();
				if (channels == null || channels.isEmpty()) return null;
				Locale locale = Locale.getDefault();
				for (LiveChannel lc : channels) {
					String lcChannelName = lc.name.toLowerCase(locale);
					if (name.contains(lcChannelName) || lcChannelName.contains(name)) {
						return lc.vid;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!wasOpen) {
				dbHelper.close();
			}
		}
		return null;
		}
	}
	
	/**
	 * Returns the vid of the first channel whose number equals num, or null. It uses the same
	 * open-then-close-if-opened-here rule as getLiveId.
	 */
	public static String getLiveIdByNum(Context context, int num) {
		// The helper is shared: its database is opened and closed here only when no other caller has it open.
		synchronized (getInstance(context)) {
		MainLiveDBHelper dbHelper = null;
		boolean wasOpen = false;
		try {
			dbHelper = getInstance(context);
			wasOpen = dbHelper.mDB != null && dbHelper.mDB.isOpen();
			boolean success = wasOpen || dbHelper.init();
			if (success) {
				ArrayList<LiveChannel> channels = dbHelper.getLocalChannels();
				if (channels == null || channels.isEmpty()) return null;
				for (LiveChannel lc : channels) {
					if(num == lc.number) {
					    return lc.vid;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!wasOpen) {
				dbHelper.close();
			}
		}
		return null;
		}
	}
}
