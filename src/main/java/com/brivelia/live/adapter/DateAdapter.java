/*
 * Lists EPG days as rows showing the weekday and the month and day, built from the
 * epoch-millisecond values given to setDates. Rows forward focus, click and key events to an
 * OnItemEventListener with their position. Highlight colours come from two places: each row's
 * focus listener, and updateSelection, which repaints only on devices flagged by
 * AppInitializer.excellentDevice. A left-key press is remembered per row, so the focus loss that
 * follows keeps the highlight colour.
 */
package com.brivelia.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivelia.autofitviews.TextView;
import com.brivelia.live.base.AppInitializer;
import com.brivelia.live.listener.OnItemEventListener;
import com.xw.app.main.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DateAdapter extends RecyclerView.Adapter {

	private Context context;
	private ArrayList<Long> dates;
	/**
	 * Grey and highlight colours, parsed once in the constructor.
	 */
	private int normalColor = 0;
	private int focusColor = 0;
	private OnItemEventListener listener;
	/**
	 * Last holder painted by updateSelection. It is repainted in normalColor when the next one is
	 * chosen.
	 */
	private DateViewHolder selectedHolder;
	/**
	 * Only stored and returned here.
	 */
	private int selectedPosition = 0;
	private View selectedView = null;

	public DateAdapter(Context context) {
		this.context = context;
		normalColor = Color.parseColor("#999999");
		focusColor = Color.parseColor("#00d2ff");
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setListener(OnItemEventListener listener) {
		this.listener = listener;
	}

	public Long getItem(int position) {
		if (dates == null || position < 0 || position > dates.size() - 1) {
			return null;
		}
		return dates.get(position);
	}

	public void setDates(ArrayList<Long> dates) {
		this.dates = dates;
		notifyDataSetChanged();
	}

	public DateViewHolder inflateHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_item_epg_date, parent, false);
		DateViewHolder holder = new DateViewHolder(view);
		view.setTag(holder);
		return holder;
	}

	public void bindHolder(final DateViewHolder holder, final int position) {
		holder.bind(position);
	}


	/**
	 * Does nothing unless AppInitializer.excellentDevice is set, or when view is null. The view
	 * must come from inflateHolder, because its tag is cast to DateViewHolder.
	 */
	public void updateSelection(View view) {
		if (AppInitializer.excellentDevice) {
			if (null == view) {
				return;
			}
			if (null != selectedHolder) {
				selectedHolder.views.week.setTextColor(normalColor);
				selectedHolder.views.date.setTextColor(normalColor);
			}
			DateViewHolder holder = (DateViewHolder) view.getTag();
			holder.views.week.setTextColor(focusColor);
			holder.views.date.setTextColor(focusColor);
			this.selectedHolder = holder;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((DateViewHolder) holder, position);
	}

	@Override
	public int getItemCount() {
		return null == dates ? 0 : dates.size();
	}

	public class DateViewHolder extends RecyclerView.ViewHolder {

		private class DateViews {
			TextView week;
			TextView date;
			boolean highlighted = true;
		}

		/**
		 * Set by a left-key press and cleared after the next focus change, so it affects only that
		 * one change.
		 */
		boolean leftPressed = false;
		DateViews views = new DateViews();
		public DateViewHolder(View itemView) {
			super(itemView);
			views.week = (TextView) itemView.findViewById(R.id.week);
			views.date = (TextView) itemView.findViewById(R.id.date);

			itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (null != listener) {
						v.setSelected(hasFocus);
						// Keep the highlight when focus leaves to the left
						int color =  ((hasFocus || leftPressed) ? focusColor : normalColor);
						views.week.setTextColor(color);
						views.date.setTextColor(color);
						// Cleared so that a later focus loss in another direction turns the row
						// grey again.
						leftPressed = false;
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
					if (null != listener) {
						// The key-down event arrives before focus moves, so the flag is already
						// set when focus leaves this row.
						if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
							leftPressed = true;
						return listener.onItemKey(keyCode, event, v, getAdapterPosition());
					}
					return false;
				}
			});
		}

		public void bind(int position) {
			Long date = dates.get(position);
			// "E" gives the weekday name in the Chinese locale and "MM-dd" gives month and day.
			// Both are formatted in the device's default time zone.
			views.week.setText(new SimpleDateFormat("E", Locale.CHINA).format(new Date(date)));
			views.date.setText(new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(date)));
		}
	}
}
