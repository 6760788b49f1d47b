/*
 * SQLite store in "recode.db", schema version 2, with four tables: per-vid records with last
 * source and time, favorite flags, hidden groups by tid, and hidden channels with their tid. The
 * constructor opens the database once, and every method works on that handle. When it is null the
 * methods return null, an empty list or false. `close` nulls it, so later calls become no-ops. The
 * save methods are upserts: update by key, and insert only when no row changed.
 */
package com.brivelia.live.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class LiveDbHelper extends SQLiteOpenHelper {

    private SQLiteDatabase database = null;

    public LiveDbHelper(Context context) {
        // Passing version 2 makes SQLiteOpenHelper call `onUpgrade` for databases created at
        // version 1.
        super(context, "recode.db", null, 2);
        try {
            database = getWritableDatabase();
        } catch (Exception e) {
            // Opens the file directly without the create flag, so this fallback needs the file to
            // exist already.
            database = SQLiteDatabase.openDatabase(context.getDatabasePath("recode.db").getPath(), null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No primary key or unique constraint is declared; one row per key holds only because the
        // save methods update before inserting.
        db.execSQL("CREATE TABLE recode( vid varchar NOT NULL, name varchar NOT null , lastSource  integer default 0 , time integer default 0 );");
        db.execSQL("CREATE TABLE fav( vid varchar NOT NULL, name varchar NOT null , favorite  integer default 0 );");
        db.execSQL("CREATE TABLE type_hide( tid integer default 0, name varchar NOT null , hide  integer default 0 , time integer default 0 );");
        db.execSQL("CREATE TABLE channel_hide( vid varchar NOT NULL, name varchar NOT null , tid integer default 0, hide  integer default 0 , time integer default 0 );");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // From version 1, the record and favorite tables are dropped, losing their rows, and
        // `onCreate` builds all four tables. The case then falls into default's break, so other
        // old versions change nothing.
        switch (oldVersion) {
            case 1:
                db.execSQL("DROP TABLE IF EXISTS recode");
                db.execSQL("DROP TABLE IF EXISTS fav");
                onCreate(db);
            default:
                break;
        }
    }

    public Cursor queryRecodes() {
        if (database != null) {
            // Newest rows first. The caller owns and must close the returned cursor, and must
            // handle null when the database is closed.
            return database.query("recode", null, null, null, null, null, "time desc ");
        }
        return null;
    }

    public Cursor queryFavorites() {
        if (database != null) {
            return database.query("fav", null, null, null, null, null, null);
        }
        return null;
    }

    public Cursor queryTypeHide() {
        if (database != null) {
            return database.query("type_hide", null, null, null, null, null, null);
        }
        return null;
    }

    //获取手动隐藏频道
    public ArrayList<String> getHiddenVids(int tid) {
        ArrayList<String> vids = new ArrayList<String>();
        if (database != null) {
            try {
                // Selects only rows with hide=1 whose tid matches, passing tid as a string
                // argument.
                Cursor c = database.query("channel_hide", null, " tid=? and hide=1", new String[]{tid + ""}, null, null, null);
                while (c != null && c.moveToNext()) {
                    String vid = c.getString(c.getColumnIndex("vid"));
                    vids.add(vid);
                }
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return vids;
    }

    /**
     * 获取隐藏的分组
     */
    public ArrayList<LiveType> getHiddenTypes() {
        ArrayList<LiveType> types = new ArrayList<LiveType>();
        if (database != null) {
            // The ordering sits inside the selection text because orderBy is null, giving "WHERE
            // hide=1 order by time": oldest hides come first.
            Cursor c = database.query("type_hide", null, " hide=1 order by time ", null, null, null, null);
            while (c != null && c.moveToNext()) {
                int tid = c.getInt(c.getColumnIndex("tid"));
                String name = c.getString(c.getColumnIndex("name"));
                // Each group gets source "频道" and uses the stored name as both name and display
                // name.
                LiveType hiddenType = new LiveType("频道", tid, name, name);
                hiddenType.hidden = true;
                types.add(hiddenType);
            }
            if (c != null) {
                c.close();
            }
        }
        return types;
    }


    /**
     * 获取隐藏的频道
     */
    public ArrayList<LiveChannel> getHiddenChannels() {
        ArrayList<LiveChannel> channels = new ArrayList<LiveChannel>();
        if (database != null) {
            Cursor c = database.query("channel_hide", null, " hide=1 order by time", null, null, null, null);
            while (c != null && c.moveToNext()) {
                String vid = c.getString(c.getColumnIndex("vid"));
                String name = c.getString(c.getColumnIndex("name"));
                LiveChannel ch = new LiveChannel();
                ch.name = name;
                ch.vid = vid;
                ch.hidden = true;
                ch.source = "频道";
                // Dedupes on vid plus the fixed source, so rows for one vid under several tids
                // yield one channel, the first in time order.
                if (!channels.contains(ch)) {
                    channels.add(ch);
                }
            }
            if (c != null) {
                c.close();
            }
        }
        return channels;
    }

    public boolean saveFavorite(String vid, String name, boolean fav) {
        if (database != null) {
            ContentValues v = new ContentValues();
            v.put("vid", vid);
            v.put("name", name);
            v.put("favorite", fav ? 1 : 0);
            // Upsert example: the first save for a vid updates 0 rows and inserts, returning
            // whether insert succeeded. A later save updates every row with that vid and returns
            // true.
            int c = database.update("fav", v, " vid=?", new String[]{vid});
            if (c <= 0) { //如果无此行数据，那么我们插入一行出来
                return database.insert("fav", null, v) != -1;
            }
            return true;
        }
        return false;
    }

    public boolean saveRecode(String vid, String name, int lastSource, long time) {
        if (database != null) {
            ContentValues v = new ContentValues();
            v.put("vid", vid);
            v.put("name", name);
            v.put("lastSource", lastSource);
            v.put("time", time);
            int c = database.update("recode", v, " vid=?", new String[]{vid});
            if (c <= 0) { //如果无此行数据，那么我们插入一行出来
                return database.insert("recode", null, v) != -1;
            }
            return true;
        }
        return false;
    }

    /**
     * 手动隐藏频道分组
     */
    public boolean saveTypeHide(int tid, String name, boolean hide, long time) {
        if (database != null) {
            ContentValues v = new ContentValues();
            v.put("tid", tid);
            v.put("name", name);
            v.put("hide", hide ? 1 : 0);
            v.put("time", time);

            // Keyed by tid alone, so a group keeps one row whose hide flag and time each save
            // overwrites.
            int c = database.update("type_hide", v, " tid=?", new String[]{tid + ""});
            if (c <= 0) { //如果无此行数据，那么我们插入一行出来
                return database.insert("type_hide", null, v) != -1;
            }
            return true;
        }
        return false;
    }

    /**
     * 手动隐藏频道
     */
    public boolean saveChannelHide(String vid, String name, boolean hide, long time) {
        if (database != null) {
            ContentValues v = new ContentValues();
            v.put("vid", vid);
            v.put("name", name);
            v.put("time", time);
            v.put("hide", hide ? 1 : 0);
            // Matches by vid only, so it updates that vid's rows for every tid. It never sets tid,
            // so a newly inserted row gets tid 0.
            int c = database.update("channel_hide", v, " vid=?", new String[]{vid});
            if (c <= 0) { //如果无此行数据，那么我们插入一行出来
                return database.insert("channel_hide", null, v) != -1;
            }
            return true;
        }
        return false;
    }

    public boolean saveChannelHideWithTid(String vid, String name, int tid, boolean hide, long time) {
        if (database != null) {
            ContentValues v = new ContentValues();
            v.put("vid", vid);
            v.put("name", name);
            v.put("tid", tid);
            v.put("time", time);
            v.put("hide", hide ? 1 : 0);
            // Keyed on vid and tid, so one vid can be hidden separately per group; these rows are
            // what `getHiddenVids(tid)` reads.
            int c = database.update("channel_hide", v, " vid=? and tid=?", new String[]{vid, tid + ""});
            if (c <= 0) { //如果无此行数据，那么我们插入一行出来
                return database.insert("channel_hide", null, v) != -1;
            }
            return true;
        }
        return false;
    }

    public boolean unhideChannel(String vid, String name) {
        if (database != null) {
            ContentValues v = new ContentValues();
            v.put("vid", vid);
            v.put("name", name);
            v.put("hide", 0);
            // Only clears existing rows, for all tids of the vid, and never inserts; returns false
            // when the vid was never saved as hidden.
            return database.update("channel_hide", v, " vid=?", new String[]{vid}) > 0;
        }
        return false;
    }

    @Override
    public void close() {
        // Nulling the handle after closing makes every later call take the database-null path.
        if (database != null && database.isOpen()) {
            database.close();
            database = null;
        }
    }
}
