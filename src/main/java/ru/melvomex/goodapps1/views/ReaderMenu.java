/*
 * Shows a popup list for the current story with read and favourite toggles, a separator and a
 * share entry, and reports the chosen entry through StoryParametersChangedListener. The
 * constructor sets up a modal ListPopupWindow on the anchor together with its click handler. Each
 * show call rebuilds the rows from the two flags, so setStoryRead and setStoryFavorited must come
 * before show for the labels to match. Rows are identified by their ItemType ordinal, which
 * MenuAdapter.getItemId returns and the click handler compares.
 */
package ru.melvomex.goodapps1.views;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import np.NPFog;

public class ReaderMenu {

    public interface StoryParametersChangedListener {
        void onToggleStoryRead();
        void onToggleStoryFavorite();
        void onStoryShare();
    }

    /**
     * Read only when show builds the rows, so changes appear at the next show.
     */
    boolean mStoryRead, mStoryFavorited;
    Context mContext;
    ListPopupWindow mListPopupWindow;
    StoryParametersChangedListener mStoryParametersChangedListener;
    private int mPopupMaxWidth;

    /**
     * Holds string and drawable resource ids for one row; the separator row carries 0 for both,
     * which getView never reads.
     */
    class CustomMenuItem{
        public int ResTitle, ResIcon;
        public ItemType Type;
        CustomMenuItem(int title, int icon, ItemType type){
            ResTitle = title;
            ResIcon = icon;
            Type = type;
        }
    }

    /**
     * Ordinals serve as adapter item ids; getItemId and the click handler both use ordinal(), so
     * they stay in step if the order changes.
     */
    enum ItemType{
        READ,
        FAVORITE,
        SHARE,
        SEPARATOR
    }

    public ReaderMenu(Context context, View anchor){
        mContext = context;
        mListPopupWindow = new ListPopupWindow(context, null, android.R.attr.popupMenuStyle);
        Resources resources = mContext.getResources();
        // The popup may grow to the larger of half the screen width and a dimension resource, e.g.
        // 540 px on a 1080 px display when the dimension is 400 px.
        mPopupMaxWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2,
                resources.getDimensionPixelSize(2131165208));

        mListPopupWindow.setAnchorView(anchor);
        // No soft keyboard is needed, and being modal the popup takes touches until it is
        // dismissed.
        mListPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        mListPopupWindow.setModal(true);

        mListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener the click returns before dismiss, so the popup stays open.
                if(mStoryParametersChangedListener == null) return;

                // id is the ItemType ordinal from getItemId; disabled separator rows produce no
                // click.
                if(id == ItemType.READ.ordinal()){
                    mStoryParametersChangedListener.onToggleStoryRead();
                }else if(id == ItemType.FAVORITE.ordinal()){
                    mStoryParametersChangedListener.onToggleStoryFavorite();
                }else if(id == ItemType.SHARE.ordinal()){
                    mStoryParametersChangedListener.onStoryShare();
                }

                mListPopupWindow.dismiss();
            }
        });
    }

    /**
     * Measures every row at its natural size and returns the widest, or 0 for an empty adapter.
     */
    private int measureContentWidth(MenuAdapter menuAdapter) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;
        FrameLayout measureParent = null;

        final int count = menuAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final int positionType = menuAdapter.getItemViewType(i);
            // A previous view is passed back only for rows of the same view type and is dropped
            // when the type changes.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            // One FrameLayout is created lazily and reused as the parent for every row.
            if (measureParent == null) {
                measureParent = new FrameLayout(mContext);
            }
            itemView = menuAdapter.getView(i, itemView, measureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            final int itemWidth = itemView.getMeasuredWidth();
            maxWidth = Math.max(maxWidth, itemWidth);
        }

        return maxWidth;
    }

    public void setOnStoryParamsChangedListener(StoryParametersChangedListener listener){
        mStoryParametersChangedListener = listener;
    }

    public void setStoryFavorited(boolean storyFavorited){
        mStoryFavorited = storyFavorited;
    }
    public void setStoryRead(boolean storyRead){
        mStoryRead = storyRead;
    }

    MenuAdapter mAdapter;
    /**
     * Rows are read, favourite, separator and share; the first two pick title and icon by the
     * current flags.
     */
    public void show(){
        List<CustomMenuItem> data = new ArrayList<>();
        data.add(new CustomMenuItem(!mStoryRead ? 2131689697 : 2131689698, !mStoryRead ? 2131230973 : 2131230970, ItemType.READ));
        data.add(new CustomMenuItem(!mStoryFavorited ? 2131689695 : 2131689696, !mStoryFavorited ? 2131230972 : 2131230969, ItemType.FAVORITE));
        data.add(new CustomMenuItem(0, 0, ItemType.SEPARATOR));
        data.add(new CustomMenuItem(2131689699, 2131230971, ItemType.SHARE));

        mAdapter = new MenuAdapter(mContext, 2131493010, data);
        // Width is the widest row capped at mPopupMaxWidth, e.g. a 300 px row against a 540 px cap
        // gives 300.
        mListPopupWindow.setContentWidth(Math.min(measureContentWidth(mAdapter), mPopupMaxWidth));
        mListPopupWindow.setAdapter(mAdapter);
        mListPopupWindow.show();
    }

    /**
     * Inflates a fresh view for each row rather than reusing convertView; separators get their own
     * layout and are disabled.
     */
    private class MenuAdapter extends ArrayAdapter<CustomMenuItem>{
        List<CustomMenuItem> mItems;
        Context mContext;

        public MenuAdapter(Context context, int layoutResource, List<CustomMenuItem> objects) {
            super(context, layoutResource, objects);
            mContext = context;
            mItems = objects;
        }

        @Override
        public long getItemId(int position) {
            // Returns the ItemType ordinal rather than the position, and this is the id the
            // popup's click handler receives.
            return getItem(position).Type.ordinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomMenuItem item = getItem(position);

            LayoutInflater inflater = LayoutInflater.from(mContext);
            View item_view = null;
            if(item.Type == ItemType.SEPARATOR){
                item_view = inflater.inflate(2131493011, null);
            }else{
                item_view = inflater.inflate(2131493010, null);
                ImageView icon = (ImageView)item_view.findViewById(NPFog.d(2145374524));
                icon.setImageResource(item.ResIcon);

                TextView title = (TextView)item_view.findViewById(NPFog.d(2145374525));
                title.setText(item.ResTitle);
            }

            return item_view;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position).Type != ItemType.SEPARATOR;
        }

        @Override
        public CustomMenuItem getItem(int position) {
            // mItems is the same list given to the super constructor, so positions agree with
            // getCount.
            return mItems.get(position);
        }
    }
}
