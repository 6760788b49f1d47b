/*
 * Shows one day's programme guide as rows of title, start and end time, and a status icon, reading
 * the Epg entries passed to setPrograms. Server time from ServerTime decides whether each entry is
 * live or over. The controller from bindLiveSource decides which entry gets the selected colour,
 * so bindLiveSource must run before any row binds. Row focus, click and key events go to an
 * OnItemEventListener with the row's position, and formatTime adds the date to times when the
 * device zone differs from Shanghai time.
 */
package com.brivelia.live.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivelia.autofitviews.ImageView;
import com.brivelia.autofitviews.TextView;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.live.LiveControllerManager;
import com.brivelia.live.controller.EpgView.EpgListener;
import com.brivelia.live.db.Epg;
import com.brivelia.live.listener.OnItemEventListener;
import com.xw.app.main.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class EpgAdapter extends RecyclerView.Adapter {
	private Context context;
	private OnItemEventListener listener;
	private EpgListener epgListener;
	private ArrayList<Epg> programs;
	/**
	 * Only stored and returned here.
	 */
	private int selectedPosition = 0;
	private LiveControllerManager liveController;
	/**
	 * Reference zone for formatTime; only its raw offset is compared.
	 */
	private TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");

	public void setListener(OnItemEventListener listener) {
		this.listener = listener;
	}

	public void bindLiveSource(LiveControllerManager liveController, EpgListener listener) {
		this.liveController = liveController;
		this.epgListener = listener;
	}

	public EpgAdapter(Context context) {
		this.context = context;
	}

	public Epg getItem(int position) {
		if (programs == null || position < 0 || position > programs.size() - 1) {
			return null;
		}
		return programs.get(position);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public void setPrograms(ArrayList<Epg> programs) {
		this.programs = programs;
		notifyDataSetChanged();
	}

	public EpgViewHolder inflateHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_item_epg_program, parent, false);
		EpgViewHolder holder = new EpgViewHolder(view);
		view.setTag(holder);
		return holder;
	}

	public void bindHolder(final EpgViewHolder holder, final int position) {
		holder.bind(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((EpgViewHolder) holder, position);
	}

	@Override
	public int getItemCount() {
		return null == programs ? 0 : programs.size();
	}

	// Outside the Shanghai time zone the date is appended to the time
	public String formatTime(Epg liveEpg, boolean isStart) {

		// Lets bind call this on a null entry without a check.
		if (liveEpg == null) {
			return "";
		}
		String time = "";
		// Raw offsets ignore daylight saving, so any zone whose standard offset equals Shanghai's,
		// eight hours ahead of UTC, counts as a match. Both formats render in the device's default
		// zone.
		if (TimeZone.getDefault().getRawOffset() == timeZone.getRawOffset()) {
			// Example: a programme starting at 20:05 device time reads "20:05" here; in other
			// zones the same field reads "20:05/" followed by month and day.
			SimpleDateFormat f = new SimpleDateFormat("HH:mm");
			if (isStart) {
				time = f.format(new Date(liveEpg.startTime));
			} else {
				time = f.format(new Date(liveEpg.endTime));
			}
		} else {
			SimpleDateFormat f = new SimpleDateFormat("HH:mm/MM-dd");
			if (isStart) {
				time = f.format(new Date(liveEpg.startTime));
			} else {
				time = f.format(new Date(liveEpg.endTime));
			}
		}

		return time;
	}

	public class EpgViewHolder extends RecyclerView.ViewHolder {

		private class EpgViews {
			TextView name;
			TextView time;
			ImageView tag;
		}

		EpgViews views = new EpgViews();

		public EpgViewHolder(View itemView) {
			super(itemView);
			views.name = (TextView) itemView.findViewById(R.id.programName);
			views.time = (TextView) itemView.findViewById(R.id.programTime);
			views.tag = (ImageView) itemView.findViewById(R.id.programTag);
			itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (null != listener) {
						v.setSelected(hasFocus);
						listener.onItemFocusChanged((View) v.getParent(), v, hasFocus, getAdapterPosition());
					}
				}
			});
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != listener) {
						listener.onItemClick((View) v.getParent(), v, getAdapterPosition());
					}
				}
			});
			itemView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return null != listener && listener.onItemKey(keyCode, event, v, getAdapterPosition());
				}
			});
		}

		public void bind(int position) {
			// RecyclerView passes only positions below getItemCount, so programs is non-null here.
			Epg liveEpg = programs.get(position);
			long curTime = ServerTime.getTime(context);
			if (liveEpg != null) {
				LogUtil.i("Kim", "AAAA -> " + liveEpg.title);
				views.name.setText(liveEpg.title);
				// Starts null, so any state other than live or replayable clears an icon left from
				// a recycled row.
				Drawable tag = null;
                liveEpg.getTimeState(curTime);
                // 0: playing now, -1: already over (playback if available)
                if (liveEpg.getTimeState(curTime) == 0) {
                    tag = context.getResources().getDrawable(R.drawable.ic_live_zhib);
                } else if (liveEpg.getTimeState(curTime) == -1 && !TextUtils.isEmpty(liveEpg.playbackUrl)) {
                    tag = context.getResources().getDrawable(R.drawable.ic_live_huikan);
                }
				views.tag.setImageDrawable(tag);

				// Start and end are joined with a dash, for example "20:00-21:30" in the Shanghai
				// zone.
				views.time.setText(formatTime(liveEpg, true) + "-" + formatTime(liveEpg, false));

				// Reference comparison: only the exact Epg object the controller holds as current
				// is highlighted, not an equal copy from another list.
				if (liveEpg == liveController.getLiveEpg()) {
					// Colour state lists let the text follow the row's selected state, which the
					// focus listener sets.
					views.name.setTextColor(context.getResources().getColorStateList(R.color.text_color_epg_selected));
					views.time.setTextColor(context.getResources().getColorStateList(R.color.text_color_epg_selected));
				} else {
					views.name.setTextColor(context.getResources().getColorStateList(R.color.text_color_epg));
					views.time.setTextColor(context.getResources().getColorStateList(R.color.text_color_epg));
				}
			}
		}
	}
}
