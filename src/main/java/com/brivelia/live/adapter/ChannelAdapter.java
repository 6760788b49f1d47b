/*
 * Feeds a RecyclerView of live channels, one row per LiveChannel, showing the name, the current
 * programme and a tag or favourite icon. Rows report focus, click and key events to a single
 * OnItemEventListener with their adapter position. bindLiveSource must supply the controller and
 * EpgListener before rows can show names, programme titles or the highlight for the playing
 * channel. Each row's view carries its ChannelViewHolder as its tag, and setSelectedView and the
 * long-press handler read it back. A long press flips the channel's favourite flag in one of three
 * stores, chosen by the kind of channel, then redraws the icon.
 */
package com.brivelia.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.autofitviews.ImageView;
import com.brivelia.autofitviews.MarqueeTextView;
import com.brivelia.autofitviews.TextView;
import com.brivelia.dev.common.prefs.PrefUtil;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.http.HttpExecutor;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.dev.common.util.ThreadUtil;
import com.brivelia.live.LiveControllerManager;
import com.brivelia.live.controller.EpgView.EpgListener;
import com.brivelia.live.db.Epg;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.db.LiveDbHelper;
import com.brivelia.live.listener.OnItemEventListener;
import com.brivelia.player.parse.SoManagerBridge;
import com.xw.app.main.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ChannelAdapter extends RecyclerView.Adapter {

	private Context context;
	private OnItemEventListener listener;
	private EpgListener epgListener;
	private LiveControllerManager liveController;
	/**
	 * Formats server time into the day key sent with EPG requests: four-digit year, month and day
	 * with no separators.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	/**
	 * Held by reference, not copied. getItem returns null for any position outside it, and a null
	 * list counts as zero rows.
	 */
	private ArrayList<LiveChannel> items;
	/**
	 * Root view of the row drawn as focused. Its tag is the row's holder, so it must come from
	 * inflateHolder.
	 */
	private View selectedView;
    /**
     * Only stored and returned here; nothing in this adapter reads it.
     */
    private int selectedPosition = 0;

    private LiveDbHelper favoriteDb;

	public void setListener(OnItemEventListener listener) {
		this.listener = listener;
	}


    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Without these, bind leaves names and focus styling unset. The programme path that calls
     * liveController also never runs, because it checks epgListener first.
     */
    public void bindLiveSource(LiveControllerManager liveController, EpgListener listener) {
		this.liveController = liveController;
		this.epgListener = listener;
	}


	public ChannelAdapter(Context context) {
		this.context = context;
		favoriteDb = new LiveDbHelper(this.context);
	}

	public LiveChannel getItem(int position) {
		if (items == null || position < 0 || position > items.size() - 1) {
			return null;
		}

		return items.get(position);
	}

	public void setItems(ArrayList<LiveChannel> items) {
		// Dropped because after the swap the old view may be rebound to a different channel.
		selectedView = null;
		this.items = items;
		notifyDataSetChanged();
	}

	public ChannelViewHolder inflateHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_item_epg_channel, parent, false);
		ChannelViewHolder holder = new ChannelViewHolder(view);
		// The tag lets setSelectedView and the long-press handler get from a plain View back to
		// its holder.
		view.setTag(holder);
		return holder;
	}

	public void bindHolder(final ChannelViewHolder holder, final int position) {
		holder.bind(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((ChannelViewHolder) holder, position);
	}

	@Override
	public int getItemCount() {
		return null == items ? 0 : items.size();
	}

	/**
	 * Clears the previous row's highlight before applying the new one, so at most one row tracked
	 * here looks focused. Passing null just clears it.
	 */
	public void setSelectedView(View view) {
		if (null != selectedView) {
			((ChannelViewHolder) selectedView.getTag()).updateFocus(false);
			selectedView = null;
		}
		if (null != view) {
			((ChannelViewHolder) view.getTag()).updateFocus(true);
			selectedView = view;
		}
	}

	public class ChannelViewHolder extends RecyclerView.ViewHolder {

		private class ChannelViews {
			View root;
			ImageView playTag;
			TextView name;
			MarqueeTextView program;
			ImageView tsIcon;
		}

		ChannelViews views = new ChannelViews();

		public ChannelViewHolder(View itemView) {
			super(itemView);
			views.root = itemView;
			views.playTag = (ImageView) itemView.findViewById(R.id.imgPlayTag);
			views.name = (TextView) itemView.findViewById(R.id.channelName);
			views.tsIcon = (ImageView) itemView.findViewById(R.id.channel_ts);
			views.program = (MarqueeTextView) itemView.findViewById(R.id.nowProgram);
			views.program.setSpeedMode(2);

			itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (null != listener) {
						v.setSelected(hasFocus);
						// The parent view and getAdapterPosition tell the listener which list and
						// row fired. The position can be -1 while the layout is changing.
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
					// With no listener set the key is not consumed, so it falls through to default
					// handling.
					return null != listener && listener.onItemKey(keyCode, event, v, getAdapterPosition());
				}
			});

			// Long press toggles the channel's favourite state
			itemView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (v.getTag() instanceof ChannelViewHolder) {
						final ChannelViewHolder holder = (ChannelViewHolder)v.getTag();
						final int pos = holder.getAdapterPosition();
						// Skips the toggle if the list has shrunk below the position since the row
						// was bound, or the row has no position (-1) while the layout changes.
						if (items != null && pos >= 0 && pos < items.size()) {
							final LiveChannel channel = items.get(pos);
							LogUtil.i("channelAdapter", channel.isLocalChannel + "  " + channel.isPcChannel);
							// Favourites live in three stores. PC and local channels are updated
							// on a worker through SoManagerUtil and SoManagerBridge; all other
							// channels go straight to the LiveDbHelper on the calling thread.
							if (channel.isPcChannel) {
								ThreadUtil.execute(new Runnable() {
									
									@Override
									public void run() {
										
										// The new state is worked out from the shared channel
										// object and written back only after the store reports
										// success, so a failed update leaves the flag and the icon
										// as they were.
										boolean favorite = !channel.favorite;
										if (SoManagerUtil.updatePcChannel(favorite, channel.name)) {
											channel.favorite = favorite;
											LogUtil.i("channelAdapter", "成功");
											// The icon refresh is handed to HttpExecutor.post
											// instead of touching the view inside the worker task.
											HttpExecutor.post(new Runnable() {
												@Override
												public void run() {
													holder.updateTsIcon(channel);
												}
											});
										} else {
											LogUtil.i("channelAdapter", "失败");
										}
									}
								});
								
								// Counted as soon as the toggle starts, before the background
								// result is known.
								PrefUtil.putInt("add_fav_count", PrefUtil.getInt("add_fav_count", 0) + 1);
							} else if (channel.isLocalChannel) {
								ThreadUtil.execute(new Runnable() {
									@Override
									public void run() {
										boolean favorite = !channel.favorite;
										if (SoManagerBridge.updateLocalCollection(favorite, channel.name)) {
											channel.favorite = favorite;
											LogUtil.i("channelAdapter", "成功");
											HttpExecutor.post(new Runnable() {
												@Override
												public void run() {
													holder.updateTsIcon(channel);
												}
											});
										} else {
											LogUtil.i("channelAdapter", "失败");
										}
									}
								});

								PrefUtil.putInt("add_fav_count", PrefUtil.getInt("add_fav_count", 0) + 1);
							} else {
								// Runs synchronously, so on success the icon is redrawn right
								// away.
								boolean favorite = !channel.favorite;
								if (favoriteDb.saveFavorite(channel.vid, channel.name, favorite)) {
									channel.favorite = favorite;
									holder.updateTsIcon(channel);
								}

								PrefUtil.putInt("add_fav_count", PrefUtil.getInt("add_fav_count", 0) + 1);
							}
						}
						Log.d("pat", "onLongClick pos = "+ pos);
					}

					Log.d("pat", "onLongClick v = "+ v);
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});
		}

		/**
		 * A focused row gets white text and a visible play tag; an unfocused row gets grey text
		 * and hides the tag. Setting selectedView here makes a row bound as the playing channel
		 * the one that setSelectedView clears later.
		 */
		public void updateFocus(boolean hasFocus) {
			if (hasFocus) {
				selectedView = views.root;
				views.name.setTextColor(Color.WHITE);
				if (null != views.program) {
					views.program.setTextColor(Color.WHITE);
				}
			} else {
				views.name.setTextColor(0xFF999999);
				if (null != views.program) {
					views.program.setTextColor(0xFF999999);
				}
			}
			views.playTag.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
		}

		public void bind(int position) {
			// Relies on RecyclerView passing only positions below getItemCount, so items is
			// non-null and the index is in range.
			LiveChannel channel = items.get(position);
			views.name.setTag(channel);
			// Reset first because the row may be recycled from a focused channel; updateFocus may
			// show it again.
			views.playTag.setVisibility(View.GONE);
			if (null != channel) {
				if (epgListener != null) {
					// The row that matches the EpgListener's live channel is painted as focused,
					// so the playing channel stays marked after scrolling.
					updateFocus(channel.equals(epgListener.getLiveChannel()));
					String channelName;
					// Example: number 5 and name News render as "5 News" when channel numbers are
					// shown, and as "News" otherwise.
					if (epgListener.isShowChannelNo()) {
						channelName = channel.number + " " + channel.name;
					} else {
						channelName = channel.name;
					}
					views.name.setText(channelName);
				}

				views.program.setText("");
				// The EPG title is used only when the channel has guide or playback data and the
				// version is not the simple one. Otherwise the line shows the channel's own
				// programme text if enabled, or stays empty.
				if ((channel.hasEpg || channel.hasPlayback) && epgListener != null && !epgListener.isSimpleVersion()) {
					views.program.setText("");
					Epg epg = liveController.peekCurrentEpg(channel);
					LogUtil.i("liveEpg.mTitle = " + epg);
					if (epg != null) {
						views.program.setText(epg.title);
						LogUtil.i("liveEpg.mTitle = " + epg.title);
					} else {
						// On a cache miss the row is tagged with the channel's vid and the
						// controller is asked for the EPG of the current server day. The line
						// stays blank in the meantime.
						views.program.setTag(channel.vid);
						String dateStr = dateFormat.format(new Date(ServerTime.getTime(context)));
						liveController.requestEpgInfo(channel, dateStr);
					}
				} else if (channel.showProgramText) {
					views.program.setText(channel.programText);
				} else {
					views.program.setText("");
				}

				updateTsIcon(channel);

			}
		}

		/**
		 * A tag icon URL takes priority over the favourite star, and with neither the icon is
		 * hidden. Sizes are scaled through ScreenParameter: 34 by 24 for the tag icon and 24 by 24
		 * for the star.
		 */
		private void updateTsIcon(LiveChannel channel) {
			if (!TextUtils.isEmpty(channel.tagIconUrl)) {
				views.tsIcon.setVisibility(View.VISIBLE);
				String url = channel.tagIconUrl;
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) views.tsIcon.getLayoutParams();
				views.tsIcon.setScaleType(ImageView.ScaleType.FIT_XY);
				layoutParams.width = ScreenParameter.getFitWidth(context, 34);
				layoutParams.height = ScreenParameter.getFitHeight(context, 24);
				// Shows the default live drawable while loading and on failure, and caches the
				// downloaded source on disk.
				Glide.with(context)
						.load(url)
						.placeholder(R.drawable.ic_live_default)
						.error(R.drawable.ic_live_default)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(views.tsIcon);
			} else if (channel.favorite) {
				views.tsIcon.setVisibility(View.VISIBLE);
				// A recycled row's pending tag-icon load would replace the star when it finishes.
				Glide.clear(views.tsIcon);
				views.tsIcon.setImageResource(R.drawable.ic_xw_lb_sc);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) views.tsIcon.getLayoutParams();
				layoutParams.width = ScreenParameter.getFitWidth(context, 24);
				layoutParams.height = ScreenParameter.getFitHeight(context, 24);
				views.tsIcon.setLayoutParams(layoutParams);
			} else {
				views.tsIcon.setVisibility(View.GONE);
			}
		}
	}
}
