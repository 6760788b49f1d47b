/*
 * Keeps reservations as JSON strings in a private preferences file, keyed by ReserveItem.key,
 * which joins the vid and start with an underscore. ReserveItem.save and cancel call addReserve
 * and removeReserve, while isReserved and findConflict read the same file. The dialog only reports
 * the user's choice to the listener and changes nothing itself.
 */
package com.brivelia.live.reserve;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The reserved programmes, kept in the "live_reserve" preferences by vid and start, and the dialog
 * that reserves or cancels one.
 */
public class ReserveManager {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("live_reserve", Context.MODE_PRIVATE);
    }

    public static boolean isReserved(Context context, ReserveItem item) {
        // Only the key is checked, so the stored value is never read here.
        return prefs(context).contains(item.key());
    }

    /** A reservation of another programme that starts at the same time, or null. */
    public static ReserveItem findConflict(Context context, ReserveItem item) {
        // Scans every stored entry. An entry whose JSON is malformed or lacks vid or start is
        // skipped.
        for (Object value : prefs(context).getAll().values()) {
            try {
                JSONObject o = new JSONObject((String) value);
                ReserveItem other = new ReserveItem(o.getInt("vid"), o.getLong("start"), o.optString("channel"),
                        o.optString("title"));
                // The same channel at the same start has the same key, so an item never counts as
                // its own conflict. The first match in the map's iteration order wins.
                if (other.startSec == item.startSec && !other.key().equals(item.key())) {
                    return other;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    static void addReserve(Context context, ReserveItem item) {
        try {
            JSONObject o = new JSONObject().put("vid", item.vid).put("start", item.startSec)
                    .put("channel", item.channel).put("title", item.title);
            // apply writes to disk in the background, while later reads of these preferences see
            // the change at once.
            prefs(context).edit().putString(item.key(), o.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void removeReserve(Context context, ReserveItem item) {
        prefs(context).edit().remove(item.key()).apply();
    }

    /**
     * Asks to cancel a reserved programme, to replace the conflicting reservation, or to reserve.
     */
    public static void showReserveDialog(Context context, final boolean reserved, final ReserveItem reserve,
                                         final ReserveItem conflict, final ReserveListener listener) {
        // Server seconds become milliseconds, and the hour and minute come out in the device's
        // time zone. Only the plain reservation message uses them.
        String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(reserve.startSec * 1000L));
        String message;
        String button;
        // An existing reservation wins over a conflict, so a reserved programme is always offered
        // for cancelling.
        if (reserved) {
            message = "已预约 " + reserve.channel + "《" + reserve.title + "》，是否取消预约？";
            button = "取消预约";
        } else if (conflict != null) {
            message = "与已预约的 " + conflict.channel + "《" + conflict.title + "》时间冲突，是否改为预约 "
                    + reserve.channel + "《" + reserve.title + "》？";
            button = "替换预约";
        } else {
            message = "预约 " + time + " " + reserve.channel + "《" + reserve.title + "》，开播时提醒您";
            button = "预约";
        }
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (reserved) {
                            listener.onCancelReserve(reserve);
                        } else {
                            // conflict is passed through unchanged, null when there was none.
                            listener.onReserve(reserve, conflict);
                        }
                    }
                })
                .setNegativeButton("返回", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onDismiss();
                    }
                }).show();
    }
}
