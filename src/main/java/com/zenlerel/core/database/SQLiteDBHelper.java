/*
 * Opens the app's SQLite database and hands schema events to a controller. There are two modes. In
 * the first, initDataBase sets a static name, version and shared BaseDBController, which the
 * one-argument factory uses. In the second, a SingleDBController is passed to each helper and
 * takes precedence in onCreate, onUpgrade and onDowngrade. The static values apply only if
 * initDataBase or the setters run before getSQLiteDBHelper. With no controller set, the callbacks
 * do nothing.
 */
package com.zenlerel.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.List;

public class SQLiteDBHelper extends SQLiteOpenHelper {

    private static final int DEFAULT_DB_VERSION = 1;

    private static final String DEFAULT_DB_NAME = "zenlerel.sqlite";

    /**
     * This static state is shared by every helper built through the one-argument factory, so a
     * later initDataBase call changes what newly created helpers use.
     */
    private static BaseDBController mDBController = null;

    private static String mDBName = null;

    private static int mDBVersion = 0;

    private SingleDBController mSingleDBController = null;


    SQLiteDBHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }


    SQLiteDBHelper(Context context, String name, int version, SingleDBController singleDBController) {
        super(context, name, null, version);
        // Rejecting null here stops helpers built by this constructor from falling back to the
        // static controller in the callbacks.
        if (singleDBController == null) {
            throw new NullPointerException("error ! single database is null ");
        }
        this.mSingleDBController = singleDBController;
    }


    static SQLiteDBHelper getSQLiteDBHelper(Context context) {
        // An empty name falls back to zenlerel.sqlite. A version below 1, such as the default 0,
        // becomes 1, because SQLiteOpenHelper rejects versions below 1.
        return new SQLiteDBHelper(context, TextUtils.isEmpty(mDBName) ? DEFAULT_DB_NAME : mDBName,
                mDBVersion > DEFAULT_DB_VERSION ? mDBVersion : DEFAULT_DB_VERSION);
    }

    static SQLiteDBHelper getSQLiteDBHelper(Context context, SingleDBController singleDBController) {
        // Unlike the static path, the name is used exactly as given. The version is still raised
        // to at least 1, so 0 becomes 1 and 3 stays 3.
        return new SQLiteDBHelper(context, singleDBController.getDataBaseName(),
                singleDBController.getDataBaseVersion() > DEFAULT_DB_VERSION ? singleDBController.getDataBaseVersion() : DEFAULT_DB_VERSION, singleDBController);
    }


    public static void initDataBase(String dbName, int dbVersion, BaseDBController controller) {
        setDbName(dbName);
        setDBVersion(dbVersion);
        setDBController(controller);
    }

    public static void setDbName(String dbName) {
        mDBName = dbName;
    }

    public static void setDBVersion(int dbVersion) {
        mDBVersion = dbVersion;
    }

    public static void setDBController(BaseDBController controller) {
        mDBController = controller;
    }

    /**
     * Returns true once a controller is set, even if the name and version were left at their
     * defaults.
     */
    public static boolean isInitialized() {
        return mDBController != null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLiteOpenHelper calls onCreate only when the database is new. The controller first
        // registers its statements, then each non-empty statement runs in the order it was
        // registered.
        if (mSingleDBController != null) {
            mSingleDBController.registerDBCreateStatement();
            List<String> registers = mSingleDBController.getRegisters();
            if (registers != null && registers.size() > 0) {
                for (String s : registers) {
                    if (!TextUtils.isEmpty(s)) {
                        db.execSQL(s);
                    }
                }
            }
        } else if (mDBController != null) {
            mDBController.registerDBCreateStatement();
            List<String> registers = mDBController.getRegisters();
            if (registers != null && registers.size() > 0) {
                for (String s : registers) {
                    if (!TextUtils.isEmpty(s)) {
                        db.execSQL(s);
                    }
                }
            }
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades are delegated entirely, so the chosen controller decides how to migrate between
        // the two versions.
        if (mSingleDBController != null) {
            mSingleDBController.onUpgrade(db, oldVersion, newVersion);
        } else if (mDBController != null) {
            mDBController.onUpgrade(db, oldVersion, newVersion);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades go to the chosen controller's onDowngrade, which in BaseDBController drops
        // and recreates the registered tables.
        if (mSingleDBController != null) {
            mSingleDBController.onDowngrade(db, oldVersion, newVersion);
        } else if (mDBController != null) {
            mDBController.onDowngrade(db, oldVersion, newVersion);
        }
    }
}
