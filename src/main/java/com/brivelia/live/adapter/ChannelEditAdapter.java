/*
 * Renders a mixed list of LiveChannel and LiveType objects as rows for a channel-editing screen.
 * Each row is inflated from one of two layouts, depending on whether the parent list's tag equals
 * "left". In normal mode, favorite channels are marked. In edit mode, hidden channels and hidden
 * types are marked. The "left" list marks a row by coloring its name, while the other list shows
 * an icon next to a grey name.
 */
package com.brivelia.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.db.LiveType;
import com.xw.app.main.R;

public class ChannelEditAdapter extends ArrayAdapter<Object>{

	/**
	 * getView compares the mode field against these two values. Any value other than MODE_NORMAL
	 * takes the edit-mode branches.
	 */
	public static int MODE_NORMAL = 0;
	public static int MODE_EDIT = 1;

	private int mode = MODE_NORMAL;

	public ChannelEditAdapter(Context context){
		// The layout resource is 0 because getView always inflates its own rows, so ArrayAdapter's
		// default row creation is not used.
		super(context, 0);
	}
	
	/**
	 * Only stores the mode. Rows change on the next getView, because this method does not call
	 * notifyDataSetChanged.
	 */
	public void setMode(int mode){
		this.mode = mode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ItemHolder holder;
		if (view == null) {
			holder = new ItemHolder();
			// The layout is chosen only when a row is first inflated. A recycled convertView keeps
			// the layout it was created with.
			if ("left".equals(parent.getTag())) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.ly_item_edit_channel, parent, false);
			}
			else {
				view = LayoutInflater.from(getContext()).inflate(R.layout.ly_item_edit_channel2, parent, false);
			}
			holder.icon = (ImageView) view.findViewById(R.id.img_icon);
			holder.name = (TextView) view.findViewById(R.id.tv_name);
			// The holder is kept in the view's tag so that recycled rows can skip the findViewById
			// lookups.
			view.setTag(holder);
		}
		else {
			holder = (ItemHolder) view.getTag();
		}
		Object obj = getItem(position);
		if (obj instanceof LiveChannel) {
			LiveChannel channel = (LiveChannel) obj;
			holder.name.setText(channel.name);
			// Every channel and type branch sets both icon visibility and name color. A recycled
			// row therefore never keeps the previous row's marking.
			if (mode == MODE_NORMAL) {
				if (channel.favorite) {
					if ("left".equals(parent.getTag())) {
						holder.icon.setVisibility(View.INVISIBLE);
						holder.name.setTextColor(0xfffbcc5c);
					}
					else {
						holder.icon.setVisibility(View.VISIBLE);
						holder.icon.setImageResource(R.drawable.ic_ed_collect);
						holder.name.setTextColor(0xff999999);
					}					
				}
				else {
					holder.icon.setVisibility(View.INVISIBLE);
					holder.name.setTextColor(0xff999999);
				}
			}
			else {
				if (channel.hidden) {
					if ("left".equals(parent.getTag())) {
						holder.icon.setVisibility(View.INVISIBLE);
						holder.name.setTextColor(0xff01f898);
					}
					else {
						holder.icon.setVisibility(View.VISIBLE);
						holder.icon.setImageResource(R.drawable.ic_ed_hide);
						holder.name.setTextColor(0xff999999);
					}
				}
				else {
					holder.icon.setVisibility(View.INVISIBLE);
					holder.name.setTextColor(0xff999999);
				}
			}
		}
		else if (obj instanceof LiveType) {
			LiveType type = (LiveType) obj;
			holder.name.setText(type.name);
			if (mode == MODE_NORMAL) {
				holder.icon.setVisibility(View.INVISIBLE);
				holder.name.setTextColor(0xff999999);
			}
			else {
				if (type.hidden) {
					if ("left".equals(parent.getTag())) {
						holder.icon.setVisibility(View.INVISIBLE);
						holder.name.setTextColor(0xff01f898);
					}
					else {
						holder.icon.setVisibility(View.VISIBLE);
						holder.icon.setImageResource(R.drawable.ic_ed_hide);
						holder.name.setTextColor(0xff999999);
					}
				}
				else {
					holder.icon.setVisibility(View.INVISIBLE);
					holder.name.setTextColor(0xff999999);
				}
			}
		}
		return view;
	}
	
	class ItemHolder {
		private ImageView icon;
		private TextView  name;
		
		ItemHolder() {}
	}
}
