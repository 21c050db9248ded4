/*
 * Builds a compound menu panel with four sort-type options, two sort-order buttons and a three-tab
 * filter strip. It turns their clicks and page changes into integer callbacks for whoever
 * registers a listener. Every constructor runs init, which inflates the layout into this view,
 * wires the click listeners and attaches a ViewPagerItemAdapter to the ViewPager and
 * SmartTabLayout. init then spreads either the sort options or the tab texts across the screen
 * width by padding. The host then calls setInitValues to mark the current state, and only that
 * call attaches the filter listener. Selection is shown with View.setSelected.
 */
package ru.melvomex.goodapps1.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.ViewPagerItems;

import java.util.ArrayList;
import java.util.List;

import np.NPFog;

import ru.melvomex.goodapps1.dialogs.SupportProjectDialog;
import ru.melvomex.goodapps1.preferences.InAppPreferences;
import ru.melvomex.goodapps1.util.ScreenProperties;

public class ListMenu extends RelativeLayout {

    /**
     * Receives 0 to 3, as mapped from the clicked option's id in mSortTypeClickListener.
     */
    public interface OnSortTypeChangedListener {
        void onSortTypeChanged(int sortType);
    }
    /**
     * Receives 0 when the button stored in mSortAsc is pressed and 1 for mSortDesc.
     */
    public interface OnSortOrderChangedListener {
        void onSortOrderChanged(int sortOrder);
    }
    /**
     * Receives the tab index TAB_ALL, TAB_READ or TAB_UNREAD.
     */
    public interface OnFilterTypeChangedListener {
        void onFilterTypeChanged(int filterType);
    }

    Context mContext;
    View mRootView;
    List<View> mSortOptions; //for processing clicks
    ImageButton mSortAsc, mSortDesc;
    SmartTabLayout mSmartTabLayout;
    ViewPager mViewPager;

    OnSortOrderChangedListener mSortOrderChangedListener;
    OnSortTypeChangedListener mSortTypeChangedListener;
    OnFilterTypeChangedListener mFilterTypeChangedListener;

    /**
     * These match the order of the three pages added to the adapter in init, so a page position is
     * also a filter value.
     */
    final int TAB_ALL = 0, TAB_READ = 1, TAB_UNREAD = 2;

    protected void init(Context context){
        mContext = context;
        // inflate with attachToRoot true adds the layout under this view and returns this view, so
        // mRootView and this share one tree.
        mRootView = LayoutInflater.from(context).inflate(2131492931, this, true);
        ((SortRadioButton) mRootView.findViewById(NPFog.d(2145374493))) .setImage(2131230961)   .setText(2131689718)   .setOnClickListener(mSortTypeClickListener);
        ((SortRadioButton) mRootView.findViewById(NPFog.d(2145374497))) .setImage(2131230956)   .setText(2131689715)   .setOnClickListener(mSortTypeClickListener);
        ((SortRadioButton) mRootView.findViewById(NPFog.d(2145374492))) .setImage(2131230960)   .setText(2131689717)   .setOnClickListener(mSortTypeClickListener);
        ((SortRadioButton) mRootView.findViewById(NPFog.d(2145374495))) .setImage(2131230957)   .setText(2131689716)   .setOnClickListener(mSortTypeClickListener);

        // Holds the four options in the same order as the setup lines above, so one loop can clear
        // every selection but the clicked one and pad every icon.
        mSortOptions = new ArrayList<>();
        mSortOptions.add(mRootView.findViewById(NPFog.d(2145374493)));
        mSortOptions.add(mRootView.findViewById(NPFog.d(2145374497)));
        mSortOptions.add(mRootView.findViewById(NPFog.d(2145374492)));
        mSortOptions.add(mRootView.findViewById(NPFog.d(2145374495)));

        // Both order buttons share one listener, which tells them apart by view id.
        mRootView.findViewById(NPFog.d(2145374496)).setOnClickListener(mSortOrderClickListener);
        mRootView.findViewById(NPFog.d(2145374494)).setOnClickListener(mSortOrderClickListener);
        mSortAsc = (ImageButton) mRootView.findViewById(NPFog.d(2145374496));
        mSortDesc = (ImageButton) mRootView.findViewById(NPFog.d(2145374494));

        // Three pages share one page layout and differ only in their titles, which the tab strip
        // shows.
        final ViewPagerItemAdapter adapter = new ViewPagerItemAdapter(ViewPagerItems.with(context)
                .add(2131689597, 2131492930)
                .add(2131689598, 2131492930)
                .add(2131689599, 2131492930).create());
        mViewPager = (ViewPager) findViewById(NPFog.d(2145374719));
        mViewPager.setAdapter(adapter);
        mSmartTabLayout = (SmartTabLayout) findViewById(NPFog.d(2145374716));
        // The tab strip builds its tabs from the pager's adapter, so the adapter is set first;
        // getTabAt below relies on those three tabs.
        mSmartTabLayout.setViewPager(mViewPager);

        if(ScreenProperties.getWidth(mContext) >= 585){ //spread the sort options over the free width
            int sumWidth = 0;
            for(View option : mSortOptions){
                // Measuring with UNSPECIFIED gives each option's natural width even though layout
                // has not run yet inside the constructor.
                option.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                sumWidth += ScreenProperties.pxToDp(option.getMeasuredWidth());
            }

            // Each of the four options gets a gap on both sides, hence eight intervals.
            int countIntervals = 2*4;
            // Resources.getDimension returns pixels, so despite the dp prefix these four values
            // are pixels until their sum is converted below.
            int dpHorizontalPadding = getDimension(2131165384);
            int dpPaddingBetweenCards = getDimension(2131165385)*2;
            int dpBtnOrderWidth = getDimension(2131165388)*2;
            int dpRightSortMargin = getDimension(2131165383);
            int dpFullIndent = dpHorizontalPadding + dpPaddingBetweenCards + dpBtnOrderWidth + dpRightSortMargin;
            dpFullIndent = ScreenProperties.pxToDp(dpFullIndent);

            // Example: width 600 and an indent of 100 leave an area of 500; with options totalling
            // 260, free space is 240 and each interval 30.
            int dpArea = ScreenProperties.getWidth(mContext) - dpFullIndent;
            int dpFreeSpace = dpArea - sumWidth;

            int dpFreeInterval = dpFreeSpace/countIntervals;
            // Capping at 41 bounds the gaps on wide screens; free space of 400 would give 50,
            // which is cut to 41.
            if(dpFreeInterval>41) dpFreeInterval = 41;
            for(View option : mSortOptions){
                View icon = ((ViewGroup)option).getChildAt(0);

                int dpLeft = 2, dpRight = 2;
                // Padding goes on the option's first child, not the option itself: interval minus
                // 2 on the left and plus 2 on the right, e.g. 39 and 43 for an interval of 41.
                icon.setPadding(ScreenProperties.dpToPx(dpFreeInterval-dpLeft), 0, ScreenProperties.dpToPx(dpFreeInterval+dpRight), 0);
            }
        }else{
            // On narrower screens the sort options keep their layout, and the three tab titles are
            // spread evenly over the full screen width instead.
            int sumTextWidth = 0;
            for (int i=0; i<3; ++i) {
                View tab = mSmartTabLayout.getTabAt(i);
                View text = tab.findViewById(2131296352);
                // Padding is zeroed before measuring so the measured width is the bare text, not
                // padding from an earlier pass.
                text.setPadding(ScreenProperties.dpToPx(0), 0, ScreenProperties.dpToPx(0), 0);

                text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                sumTextWidth += ScreenProperties.pxToDp(text.getMeasuredWidth());
            }

            int freeSpace = ScreenProperties.getWidth(mContext) - sumTextWidth;
            // Six units means one on each side of each of the three texts; width 360 and a text
            // total of 180 give 180/6 = 30 per side.
            int countTextPaddingsUnit = 6;
            int paddingBetweenText = freeSpace/countTextPaddingsUnit;
            for (int i=0; i<3; ++i) {
                View tab = mSmartTabLayout.getTabAt(i);
                View text = tab.findViewById(2131296352);
                text.setPadding(ScreenProperties.dpToPx(paddingBetweenText), 0, ScreenProperties.dpToPx(paddingBetweenText), 0);
            }
        }
    }

    /**
     * Truncates the pixel size from Resources.getDimension to int, e.g. 12.75 becomes 12.
     */
    int getDimension(int res){
        return (int)mContext.getResources().getDimension(res);
    }

    /**
     * Shared by all four sort options; without a registered listener nothing happens, not even the
     * selection highlight.
     */
    View.OnClickListener mSortTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mSortTypeChangedListener == null) return;

            // Preferences are initialised on every click, before the purchase flags are read.
            InAppPreferences.getInstance().init(mContext);
            // Without either purchase, this option shows the support dialog and returns, leaving
            // the previous selection and sort type unchanged.
            if(v.getId() == 2131296545 && //sort by time
               !InAppPreferences.getInstance().getFullVersionPurchased() &&
               !InAppPreferences.getInstance().getDisableAdsPurchased()){
                SupportProjectDialog.show(mContext, "from sort time");
                return;
            }

            // Only the clicked option ends up selected, if it is in mSortOptions; every other
            // option is cleared.
            for(View option : mSortOptions){
                option.setSelected(option.getId() == v.getId());
            }
            // Ids not listed fall through without a callback, though the selection loop above has
            // already run.
            switch (v.getId()){
                case 2131296547: mSortTypeChangedListener.onSortTypeChanged(0); break;
                case 2131296543: mSortTypeChangedListener.onSortTypeChanged(1); break;
                case 2131296546: mSortTypeChangedListener.onSortTypeChanged(2); break;
                case 2131296545: mSortTypeChangedListener.onSortTypeChanged(3); break;
            }
        }
    };

    /**
     * Each branch selects one order button and clears the other before reporting, so the two stay
     * mutually exclusive; unknown ids do nothing.
     */
    View.OnClickListener mSortOrderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mSortOrderChangedListener == null) return;

            switch (v.getId()){
                case 2131296542: {
                    mSortAsc.setSelected(true);
                    mSortDesc.setSelected(false);
                    mSortOrderChangedListener.onSortOrderChanged(0);
                }break;
                case 2131296544: {
                    mSortAsc.setSelected(false);
                    mSortDesc.setSelected(true);
                    mSortOrderChangedListener.onSortOrderChanged(1);
                }break;
            }
        }
    };

    /**
     * All three constructors end in init, so the view is fully wired whether created in code or
     * inflated from XML.
     */
    public ListMenu(Context context) {
        super(context);
        init(context);
    }
    public ListMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public ListMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setSortTypeChangedListener(OnSortTypeChangedListener listener){
        mSortTypeChangedListener = listener;
    }
    public void setSortOrderChangedListener(OnSortOrderChangedListener listener){
        mSortOrderChangedListener = listener;
    }
    public void setFilterTypeChangedListener(OnFilterTypeChangedListener listener){
        mFilterTypeChangedListener = listener;
    }

    /**
     * Only sets selections and never clears any; a sortType outside 0–3, a sortOrder outside 0–1
     * or a filterType outside 0–2 leaves that group untouched.
     */
    public void setInitValues(int sortType, int sortOrder, int filterType){
        if(sortType == 0)mRootView.findViewById(NPFog.d(2145374493)).setSelected(true);
        else if(sortType == 1) mRootView.findViewById(NPFog.d(2145374497)).setSelected(true);
        else if(sortType == 2)  mRootView.findViewById(NPFog.d(2145374492)).setSelected(true);
        else if(sortType == 3)   mRootView.findViewById(NPFog.d(2145374495)).setSelected(true);

        if(sortOrder == 0) mRootView.findViewById(NPFog.d(2145374496)).setSelected(true);
        else if(sortOrder == 1) mRootView.findViewById(NPFog.d(2145374494)).setSelected(true);

        if(filterType == TAB_ALL) mViewPager.setCurrentItem(TAB_ALL);
        else if(filterType == TAB_READ) mViewPager.setCurrentItem(TAB_READ);
        else if(filterType == TAB_UNREAD) mViewPager.setCurrentItem(TAB_UNREAD);

        // The listener is attached only after setCurrentItem, so moving to the initial tab is not
        // reported as a filter change; each call installs a fresh listener over the previous one.
        setFilterChangeListener();
    }

    void setFilterChangeListener(){
        mSmartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions other than the three tab indexes are ignored by the switch.
                if(mFilterTypeChangedListener == null) return;

                switch (position){
                    case TAB_ALL: mFilterTypeChangedListener.onFilterTypeChanged(TAB_ALL); break;
                    case TAB_READ: mFilterTypeChangedListener.onFilterTypeChanged(TAB_READ); break;
                    case TAB_UNREAD: mFilterTypeChangedListener.onFilterTypeChanged(TAB_UNREAD); break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as closed.
     */
    boolean isOpen(){
        return getVisibility() == VISIBLE;
    }
}
