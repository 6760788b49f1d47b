package com.brivelia.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.brivelia.autofitviews.ImageView;
import com.brivelia.autofitviews.TextView;
import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.live.base.AppInitializer;
import com.brivelia.live.db.LiveType;
import com.brivelia.live.listener.OnItemEventListener;
import com.brivelia.player.parse.SoManagerBridge;
import com.xw.app.main.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * RecyclerView adapter for a list of LiveType categories that can be driven by keys and focus. On
 * each bind, a row shows one of three things: the mapped name, the mapped name with a count line
 * from the CountProvider, or a remote icon loaded with Glide. Focus, click and key events on each
 * row go to the OnItemEventListener, along with the parent view and the adapter position. The
 * title color follows focus: the selectedPosition row is painted with focusColor when bound,
 * setFocusedView moves that highlight, and a right-key press keeps it when focus leaves a row. The
 * name map is read once, in the constructor.
 */
public class TypeAdapter extends RecyclerView.Adapter {

    /**
     * When this is null, rows ignore focus changes entirely, including title recoloring. Clicks
     * are dropped, and keys return false.
     */
    private OnItemEventListener listener;

    private int normalColor = 0;
    private int focusColor = 0;

    /**
     * The row at this position gets focusColor and becomes focusedView when it is bound. The
     * setter does not rebind, so the change only shows on later binds.
     */
    private int selectedPosition = 0;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setListener(OnItemEventListener listener) {
        this.listener = listener;
    }

    private ArrayList<LiveType> items;
    /**
     * Loaded once from SoManagerBridge in the constructor. mapName uses it to swap raw type names
     * for display names.
     */
    private Map<String, String> nameMap = null;

    private Context context;

    public TypeAdapter(Context context){
        this.context = context;
        normalColor = Color.parseColor("#999999");
        focusColor = Color.parseColor("#00d2ff");
        nameMap = SoManagerBridge.getCategoryNameMap();
    }

    /**
     * Keeps the given list reference and redraws every row.
     */
    public void setItems(ArrayList<LiveType> items){
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Returns null for a null list or an index out of range. For example, with 3 items, position 3
     * or -1 gives null. bind, by contrast, reads items.get directly.
     */
    public LiveType getItem(int position) {
        if(items == null||position<0||position>items.size()-1) return null;
        return items.get(position);
    }

    /**
     * The row view whose title currently shows focusColor. Its tag holds its TypeViewHolder, which
     * createTypeViewHolder sets.
     */
    private View focusedView = null;

    /**
     * Resets the old focused row to normalColor only if its title has text; rows showing only an
     * icon have their title cleared in bind. The new view is recorded in every case, but it is
     * recolored only when AppInitializer.excellentDevice is true.
     */
    public void setFocusedView(View view){
        if(focusedView != null){
            TypeViewHolder vh= (TypeViewHolder) focusedView.getTag();
            if(!TextUtils.isEmpty(vh.views.title.getText())){
                vh.views.title.setTextColor(normalColor);
            }
        }
        focusedView = view;
        if(AppInitializer.excellentDevice) {
            if (view != null) {
                TypeViewHolder vh = (TypeViewHolder) view.getTag();
                vh.views.title.setTextColor(focusColor);
                focusedView = view;
            }
        }
    }

    private class ItemViews{
        ImageView icon;
        TextView title;
        View itemView;

        boolean keepColor = true;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTypeViewHolder(parent,viewType);
    }

    /**
     * The holder is also stored in the view's tag so that setFocusedView can get back from a view
     * to its title.
     */
    public TypeViewHolder createTypeViewHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_item_type,parent,false);
        TypeViewHolder vh =  new TypeViewHolder(v);
        v.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTypeViewHolder((TypeViewHolder) holder,position);
    }

    public void bindTypeViewHolder(TypeViewHolder holder, int position){
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items == null?0:items.size();
    }

    public class TypeViewHolder extends RecyclerView.ViewHolder{
        /**
         * Set by a DPAD-right key-down and cleared by the next focus change. This lets that focus
         * loss keep focusColor.
         */
        boolean rightPressed = false;
        ItemViews views;
        public TypeViewHolder(final View itemView) {
            super(itemView);
            views = new ItemViews();
            views.itemView = itemView;
            views.icon = (ImageView) itemView.findViewById(R.id.img_icon);
            views.title = (TextView) itemView.findViewById(R.id.txt_title);
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(listener != null){
                        // Gaining focus gives focusColor. Losing focus gives normalColor, unless
                        // right was just pressed. For example, pressing right and then moving away
                        // leaves this title highlighted.
                        int color = hasFocus || rightPressed ? focusColor :normalColor;
                        views.title.setTextColor(color);
                        rightPressed = false;
                        // The row's parent, which is the RecyclerView, is passed as the first
                        // argument.
                        listener.onItemFocusChanged((View) v.getParent(),v,hasFocus,getAdapterPosition());
                    }
                }
            });
           itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onItemClick((View) v.getParent(),v,getAdapterPosition());
                    }
                }
            });
            itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(listener != null){
                        // pressing right keeps the title highlighted when focus leaves the item
                        if(event.getAction() == KeyEvent.ACTION_DOWN&&keyCode==KeyEvent.KEYCODE_DPAD_RIGHT) rightPressed = true;
                        // The listener's return value decides whether the key event is consumed.
                        // The right-key flag is set either way.
                        return listener.onItemKey(keyCode,event,v,getAdapterPosition());
                    }else{
                        return false;
                    }
                }
            });
        }

        public void bind(int position){
            // Clear the icon first, and cancel its pending load, because a recycled holder may
            // still show, or be about to show, an image from another row.
            Glide.clear(views.icon);
            views.icon.setImageDrawable(null);
            // Exactly one of three displays is chosen. A count line is used when showCount is true
            // and the provider gives more than 0. Otherwise a plain name is used when iconUrl is
            // empty. Otherwise only the Glide-loaded icon is shown.
            LiveType type = items.get(position);
            if (type != null){
                int count = getProviderCount();
                // Builds a two-line centered title: the name at fit size 30, then "(count)" at fit
                // size 25. For example, name "News" and count 12 give "News" over "(12)".
                if (type.showCount && count>0){
                    views.title.setSingleLine(false);
                    views.title.setGravity(Gravity.CENTER);
                    SpannableStringBuilder title = new SpannableStringBuilder(mapName(type.name));
                    AbsoluteSizeSpan nameSize = new AbsoluteSizeSpan(ScreenParameter.getFitSize(context, 30));
                    title.setSpan(nameSize, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableStringBuilder countLine = new SpannableStringBuilder("\n("+count+")");
                    AbsoluteSizeSpan countSize = new AbsoluteSizeSpan(ScreenParameter.getFitSize(context, 25));
                    countLine.setSpan(countSize, 0, countLine.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    title.append(countLine);
                    views.title.setText(title);
                }
                else if(TextUtils.isEmpty(type.iconUrl)){
                    // Undoes the multi-line centered setup that a recycled holder may carry over
                    // from a count row.
                    views.title.setGravity(Gravity.LEFT);
                    views.title.setSingleLine(true);
                    views.title.setText(mapName(type.name));
                }else {
                    // The title is cleared so that only the icon shows. setFocusedView then leaves
                    // this title's color alone.
                    views.title.setText(null);
                    Glide.with(context).load(type.iconUrl).into(views.icon);
                }
                views.keepColor = true;
                int color = normalColor;
                // Binding the selected row also records it as focusedView. A later setFocusedView
                // call will therefore return it to normalColor.
                if(position == selectedPosition) {
                    color = focusColor;
                    views.keepColor = false;
                    focusedView = views.itemView;
                }
                views.title.setTextColor(color);
            }
        }
    }

    /**
     * Uses the mapped value only when a non-empty entry exists; otherwise it falls back to the raw
     * name. For example, a name with no entry, or one mapped to "", is shown unchanged.
     */
    private String mapName(String name) {
        String text = null;
        if ((nameMap != null) && nameMap.containsKey(name)) {
            text = nameMap.get(name);
        }
        if (TextUtils.isEmpty(text)) {
            text = name;
        }
        return text;
    }

    /**
     * Returns 0 when no provider is set. That suppresses the count line even for types with
     * showCount.
     */
    private int getProviderCount() {
        if (countProvider != null) {
            return countProvider.getCount();
        }
        return 0;
    }

    private CountProvider countProvider = null;

    public void setCountProvider(CountProvider provider) {
        countProvider = provider;
    }

    /**
     * Queried on every bind of a row whose type has showCount set.
     */
    public interface CountProvider {
        public abstract int getCount();
    }
}
