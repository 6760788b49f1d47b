/*
 * Collects the table-creation SQL and the table names that a subclass registers, for
 * SQLiteDBHelper to run when a database is created or moved to an older version. Subclasses fill
 * both lists in registerDBCreateStatement and supply their own onUpgrade. On downgrade, every
 * registered table is dropped and then recreated from the registered statements.
 */
package com.zenlerel.core.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDBController {

    private List<String> registers = new ArrayList<>();

    private List<String> registerTableNames = new ArrayList<>();

    public abstract void registerDBCreateStatement();

    /**
     * 注册表的创建语句
     *
     * @param statement
     */
    protected void register(String statement) {
        // Duplicates are skipped, so calling registerDBCreateStatement again, as both onCreate and
        // onDowngrade do, never adds a statement twice.
        if (!registers.contains(statement)) {
            registers.add(statement);
        }
    }

    /**
     * 注册所有表的名称, 降级时需要用到
     *
     * @param tableName
     */
    protected void registerTableNames(String tableName) {
        if (!registerTableNames.contains(tableName)) {
            this.registerTableNames.add(tableName);
        }
    }

    List<String> getRegisters() {
        return registers;
    }

    List<String> getRegisterTableNames() {
        return registerTableNames;
    }

    /**
     * 数据库降级
     *
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Acts only when the version goes down, for example from 3 to 2. An equal or rising
        // version leaves the database untouched.
        if (oldVersion > newVersion) {
            registerDBCreateStatement();
            if (registerTableNames.size() > 0) {
                for (String tableName : registerTableNames) {

                    try {
                        if (!TextUtils.isEmpty(tableName)) {
                            // A failing drop is printed and skipped, so the remaining tables are
                            // still dropped. Failures in the create loop below are not caught and
                            // propagate to the caller.
                            db.execSQL("DROP TABLE IF EXISTS " + tableName);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (registers.size() > 0) {
                for (String s : registers) {
                    if (!TextUtils.isEmpty(s)) {
                        db.execSQL(s);
                    }
                }
            }
        }
    }

    /**
     * 数据库升级
     *
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
