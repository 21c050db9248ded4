/*
 * Shows a list of stories whose content, action-bar title and empty-list text come from
 * getStoriesList, getTitle and getEmptyListMessage, which subclasses override. On creation the
 * list is fetched, sorted with the comparator chosen from the saved sort type and order, and
 * wrapped in StoriesListAdapter. A popup ListMenu changes sort type, sort order and read filter;
 * each choice is saved to CommonPreferences and then the shared mStories list is re-sorted or
 * re-flagged. The adapter shows mItems, a subset of mStories rebuilt either by recreate from each
 * Story's visible flag or by the search Filter driven by the action-bar SearchView.
 */
package ru.melvomex.goodapps1.fragments.storieslist;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import np.NPFog;

import ru.melvomex.goodapps1.R;
import ru.melvomex.goodapps1.activities.ReaderActivity;
import ru.melvomex.goodapps1.data.FilterSortManager;
import ru.melvomex.goodapps1.data.Story;
import ru.melvomex.goodapps1.dialogs.NewVersionDialog;
import ru.melvomex.goodapps1.fragments.BaseAdsFragment;
import ru.melvomex.goodapps1.preferences.CommonPreferences;
import ru.melvomex.goodapps1.util.Stopwatch;
import ru.melvomex.goodapps1.util.TimeUtils;
import ru.melvomex.goodapps1.views.ListMenu;

/**
 * Registers itself as all three ListMenu listeners in initListMenu, so every menu choice arrives
 * in onSortTypeChanged, onSortOrderChanged or onFilterTypeChanged.
 */
public class BaseStoriesListFragment extends BaseAdsFragment implements
        ListMenu.OnSortTypeChangedListener,
        ListMenu.OnSortOrderChangedListener,
        ListMenu.OnFilterTypeChangedListener {

    /**
     * Null until onActivityCreated builds it, which onStart checks; LoadDataTask replaces it with
     * a new instance.
     */
    StoriesListAdapter mAdapter;

    FragmentActivity mContext;

    View mRootView;

    ListView mStoriesListView;
    TextView mEmptyList;

    PopupWindow mPopupWindowListMenu;
    ListMenu mListMenu;

    LoadDataTask mLoadDataTask;
    SortStoriesTask mSortStoriesTask;

    /**
     * Stays -1 until a row is tapped, then holds the tapped row's index into mItems with header
     * rows already subtracted.
     */
    int mSelectedStoryPosition = -1;

    /**
     * Restarted on each popup dismissal; onOptionsItemSelected opens the popup only once
     * elapsedTime exceeds 100 since then.
     */
    Stopwatch mListMenuStopWatch;
    MenuItem mSortFilterItem;
    MenuItem mSearchItem;

    /**
     * Default reading speed until onStart reads the preference; getView divides each story's
     * length by it through TimeUtils.getDuration.
     */
    int mWordsPerMinute = 220;

    /**
     * Shared by the fragment, both tasks and the adapter: the sort tasks reorder it in place, and
     * filter, recreate and the search Filter read it and set flags on its stories.
     */
    List<Story> mStories;

    /**
     * Builds a fresh popup around a newly inflated ListMenu; called from onCreateView and again on
     * each configuration change after the old popup is dismissed.
     */
    void initListMenu(){
        mListMenu = (ListMenu) ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popup_menu_list, null);

        mPopupWindowListMenu = new PopupWindow(mContext);
        mPopupWindowListMenu.setContentView(mListMenu);

        mPopupWindowListMenu.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindowListMenu.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindowListMenu.setOutsideTouchable(true);
        mPopupWindowListMenu.setAnimationStyle(R.style.popup_window_list_menu_animation);

        mPopupWindowListMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                // Every dismissal, including an outside touch, resets the timer that gates
                // reopening in onOptionsItemSelected.
                mListMenuStopWatch.start();

            }
        });

        // Привязка слушателей
        mListMenu.setSortTypeChangedListener(this);
        mListMenu.setSortOrderChangedListener(this);
        mListMenu.setFilterTypeChangedListener(this);

        // Инициализация начальных значений
        int sortType = CommonPreferences.getInstance().getSortType();
        int sortOrder = CommonPreferences.getInstance().getSortOrder();
        int filterType = CommonPreferences.getInstance().getFilterType();
        // Seeds the menu with the stored settings so it opens showing the current sort and filter
        // rather than defaults.
        mListMenu.setInitValues(sortType, sortOrder, filterType);

    }

    // получаем список, унаследованные фрагменты могут переопределить
    // поведение данного метода и получить какой-нибудь другой список
    List<Story> getStoriesList(){
        return new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Same guard as in onCreateView: a fragment attached while the stories load stays bare
        // and BaseFragment removes it on resume.
        if (isReloading())
            return;

        // Only reached on a fresh creation, so a reloading fragment has no stopwatch and no
        // adapter.
        mListMenuStopWatch = new Stopwatch();

        makeChangesForExpandPattern(mStoriesListView);

        // получаем для адаптера данные
        mStories = getStoriesList();

        // сортируем список согласно настройкам
        Collections.sort(mStories, FilterSortManager.Comparators.getComparator(
                CommonPreferences.getInstance().getSortType(),
                CommonPreferences.getInstance().getSortOrder()));

        // The constructor copies every story into mItems, so no read filter applies yet; onStart
        // applies the saved filter and calls recreate.
        mAdapter = new StoriesListAdapter(getActivity(),
                R.layout.story_list_item, mStories);

        // Setting the list adapter for the ListView
        mStoriesListView.setAdapter(mAdapter);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getTitle());

        // Requested after mAdapter exists, because the search listener set up in
        // onCreateOptionsMenu calls mAdapter.getFilter().
        setHasOptionsMenu(true);

    }

    // Название Actionbar'а
    String getTitle(){
        return "Test";
    }

    // сообщение, которое выведется, если список пуст
    String getEmptyListMessage(){
        return "Test";
    }

    @Override
    public void onAttach(Activity activity){

        // The host must be a FragmentActivity or this cast throws; preferences are initialised
        // before super.onAttach runs.
        mContext = (FragmentActivity) activity;

        // на всякий случай инициализируем настройки снова
        CommonPreferences.getInstance().init(mContext);

        super.onAttach(activity);

    }

    /**
     * Rebuilds the popup and swaps in a newly inflated list view for the new configuration while
     * keeping the same adapter, so sort, filter and search state survive and the scroll position
     * is restored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {

            if (mPopupWindowListMenu != null)
                mPopupWindowListMenu.dismiss();

            initListMenu();

            // запоминаем позицию прокрутки, чтобы восстановить ее после пересоздания списка
            int index = mStoriesListView.getFirstVisiblePosition();
            // The first child's top minus the list's top padding is the pixel offset of the first
            // visible row; for example, row 5 scrolled 30 pixels above the padding gives index 5,
            // top -30, and setSelectionFromTop(5, -30) puts it back at the same spot.
            View view = mStoriesListView.getChildAt(0);
            int top = (view == null ? 0 : view.getTop() - mStoriesListView.getPaddingTop());

            LayoutInflater inflater =
                    (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ((ViewGroup) mRootView.findViewById(R.id.relativeRootLayout)).removeView(
                    mRootView.findViewById(R.id.mStoriesListView));

             // Adds the new list layout under the same parent; setupListView must run next to look
             // up the new ListView and reattach the click listener before the adapter is set.
             inflater.inflate(R.layout.list_view_stories, (ViewGroup) mRootView.findViewById(
                    R.id.relativeRootLayout));

            setupListView();

            makeChangesForExpandPattern(mStoriesListView);

            mStoriesListView.setAdapter(mAdapter);

            mStoriesListView.setSelectionFromTop(index, top);

        } catch(Exception ignore) {

        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_main, menu);

        mSearchItem = menu.findItem(R.id.mSearchItem);
        mSortFilterItem = menu.findItem(R.id.mSortFilterListItem);

        // Returning true from both callbacks lets the search view expand and collapse; the
        // sort/filter item is hidden while searching and shown again afterward.
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);

        MenuItemCompat.setOnActionExpandListener(mSearchItem,
                new MenuItemCompat.OnActionExpandListener() {
                  @Override
                  public boolean onMenuItemActionCollapse(MenuItem item) {
                      mSortFilterItem.setVisible(true);
                      return true;
                  }

                  @Override
                  public boolean onMenuItemActionExpand(MenuItem item) {
                      mSortFilterItem.setVisible(false);
                      return true;
                  }
              }
        );

        // Without an attached activity the searchable setup and layout are skipped, but the query
        // listener below is still attached.
        if (mContext != null) {
            SearchManager searchManager =
                    (SearchManager) mContext.getSystemService(Context.SEARCH_SERVICE);

            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(mContext.getComponentName()));
            mSearchView.setIconifiedByDefault(false);

            MenuItemCompat.setShowAsAction(
                    mSearchItem,
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

            // Fetched again from the item after setShowAsAction so the layout params go on the
            // view the item currently holds.
            mSearchView = (SearchView) mSearchItem.getActionView();
            mSearchView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }

        // Each text change runs the adapter's Filter, whose publishResults replaces mItems; submit
        // returns false so the SearchView keeps its default submit handling.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.getFilter().filter(newText);
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is inflated on every call, even while reloading, because the method must
        // always return a view.
        mRootView = inflater.inflate(
                R.layout.fragment_base_list,
                container, false);

        // помещаем основную работу в данный if, и заставляем его работать
        // только когда фрагмент не в стеке а относительно свежий, иначе
        // при присоединении фрагмента к активити, все наши данные обнулятся
        if (isReloading())
            return mRootView;

        mEmptyList = (TextView) mRootView.findViewById(R.id.mEmptyList);

        setupListView();

        initListMenu();

        // Shown only on fresh creation, after the list and popup are set up.
        NewVersionDialog.show(getActivity());

        return mRootView;

    }

    @Override
    public void onFilterTypeChanged(int mFilter) {

        // Saves the new filter, then reads it back and re-flags the stories; recreate then
        // rebuilds mItems from the visible flags alone.
        CommonPreferences.getInstance().setFilterType(mFilter);
        mAdapter.filter(CommonPreferences.getInstance().getFilterType());
        mAdapter.recreate();

    }

    /**
     * Fetches and sorts the stories off the main thread, then builds and sets a new adapter on the
     * main thread; an exception in the background keeps whatever mStories held when it was thrown.
     */
    class LoadDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // получаем список статей
                mStories = getStoriesList();

                // сортируем список согласно настройкам
                Collections.sort(mStories, FilterSortManager.Comparators.getComparator(
                        CommonPreferences.getInstance().getSortType(),
                        CommonPreferences.getInstance().getSortOrder()));

            } catch(Exception ignore) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);
            mAdapter = new StoriesListAdapter(getActivity(),
                    R.layout.story_list_item, mStories);

            // Setting the list adapter for the ListView
            mStoriesListView.setAdapter(mAdapter);
        }

    }

    /**
     * Sorts mStories in place on a background thread with the sort values captured at
     * construction, then rebuilds the shown rows on the main thread.
     */
    class SortStoriesTask extends AsyncTask<Void, Void, Void> {

        int mSortType;
        int mSortOrder;

        public SortStoriesTask(int mSortType, int mSortOrder) {
            this.mSortType = mSortType;
            this.mSortOrder = mSortOrder;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // сортируем список статей
                Collections.sort(mStories, FilterSortManager.Comparators.getComparator(mSortType, mSortOrder));

            } catch(Exception ignore) {

            }

            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mAdapter.recreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The search item returns true without any action here, since its collapsible action view
        // handles it.
        switch (item.getItemId()) {

            case R.id.mSearchItem:
                break;

            case R.id.mSortFilterListItem:

                // The popup opens only after more than 100 has elapsed on the stopwatch since the
                // last dismissal, so a tap that has just closed it does not reopen it at once.
                if (mListMenuStopWatch.elapsedTime() > 100)
                    mPopupWindowListMenu.showAsDropDown(
                            mRootView.findViewById(NPFog.d(2145374366)));
                break;

            default:
                return super.onOptionsItemSelected(item);

        }

        return true;

    }

    /**
     * Gives the fragment's root view focus so it receives key events, letting the back key close
     * an open popup before the activity sees it.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {

            getView().setFocusableInTouchMode(true);
            getView().requestFocus();

            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    try {

                        // Only the key release is handled; the press and any other key fall
                        // through to return false and reach the activity.
                        if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {

                            if (mPopupWindowListMenu != null && mPopupWindowListMenu.isShowing()) {
                                mPopupWindowListMenu.dismiss();
                                return true;
                            }

                        }

                    } catch(Exception ignore) {

                    }

                    return false;
                }
            });

        } catch(Exception ignore) {

        }

    }

    @Override
    public void onSortOrderChanged(int mSortOrder) {

        // The task captures the stored sort type and the new order before the preference is saved;
        // each change starts a new task and the field keeps only the latest one.
        mSortStoriesTask = new SortStoriesTask(
                CommonPreferences.getInstance().getSortType(), mSortOrder);

        CommonPreferences.getInstance().setSortOrder(mSortOrder);
        mSortStoriesTask.execute();

    }

    @Override
    public void onSortTypeChanged(int mSortType) {

        // Mirrors onSortOrderChanged, pairing the new type with the stored order.
        mSortStoriesTask = new SortStoriesTask(
                mSortType, CommonPreferences.getInstance().getSortOrder());

        CommonPreferences.getInstance().setSortType(mSortType);
        mSortStoriesTask.execute();

    }

    /**
     * Re-reads the reading speed and, if the list exists, reapplies the saved filter and rebuilds
     * the rows, so read flags changed while the fragment was stopped show up on return.
     */
    @Override
    public void onStart() {
        super.onStart();

        try {

            // If the lookup throws, the previous value stays, which is 220 on first start.
            mWordsPerMinute = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(
                    getString(R.string.pref_speed_key), 220);

        } catch(Exception ignore) {}

        if (mAdapter != null) {

            mAdapter.filter(CommonPreferences.getInstance().getFilterType());
            mAdapter.recreate();
            mStoriesListView.setVisibility(ListView.VISIBLE);

        }
    }

    /**
     * Opens ReaderActivity for the tapped story, passing its id under the storyId string key.
     */
    public void setListOnClickListener(){

        mStoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {

                    Intent intent = new Intent(mContext, ReaderActivity.class);
                    // Positions count header rows, so they are subtracted to index mItems; with
                    // one header, tapping position 3 opens mItems index 2.
                    int currentPosition = position - mStoriesListView.getHeaderViewsCount();

                    intent.putExtra(getResources().getString(R.string.storyId),
                            mAdapter.getStoryIdByPosition(currentPosition));

                    mSelectedStoryPosition = currentPosition;
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                } catch (Exception ignore) {

                    // Any failure in opening the reader shows a long Snackbar instead; the nested
                    // catch also swallows errors from showing it.
                    try {
                        Snackbar.make(mRootView, "Не удалось открыть историю. Попробуйте еще раз " +
                                "или перезапустите приложение.", Snackbar.LENGTH_LONG).show();
                    } catch (Exception ignors) {}

                }

            }

        });

    }

    /**
     * Called on creation and after each configuration change, since both times a newly inflated
     * ListView must be looked up and given the click listener.
     */
    void setupListView(){

        mStoriesListView = (ListView) mRootView.findViewById(R.id.mStoriesListView);
        mStoriesListView.setTextFilterEnabled(true);
        setListOnClickListener();

    }

    /**
     * Passes the stories to ArrayAdapter but overrides getCount and getView to serve mItems, the
     * subset currently shown.
     */
    public class StoriesListAdapter extends ArrayAdapter<Story> implements Filterable {

        /**
         * Replaced wholesale by publishResults and cleared and refilled in place by recreate.
         */
        private List<Story> mItems = new ArrayList<>();
        private String mDurationFormat;

        private int mColorTitleRead;
        private int mColorTitleNormal;

        /**
         * init must run first for getView's formats and colors and needs the fragment's mContext
         * to be set; the rows are copied from the fragment's mStories, which every caller here
         * also passes as objects.
         */
        public StoriesListAdapter(Context context, int resource, List<Story> objects) {
            super(context, resource, objects);
            init();
            mItems.addAll(mStories);
        }

        class ViewHolderItem {
            TextView title;
            TextView rating;
            TextView duration;
            ImageView favorite;
        }

        /**
         * Sets only visibility flags: 0 shows every story, 1 only read ones, 2 only unread ones,
         * and any other value hides all; mItems is untouched until recreate or the search Filter
         * runs.
         */
        public void filter(int fltr){

            if (fltr==0) {
                for (int i=0; i<mStories.size(); i++)
                    mStories.get(i).setVisible(true);
            } else {
                for (int i=0; i<mStories.size(); i++) {
                    mStories.get(i).setVisible(
                        (mStories.get(i).isRead()==true && fltr==1)
                        ||
                        (mStories.get(i).isRead()==false && fltr==2));
                }
            }

        }

        /**
         * The position indexes mItems, the shown rows, not mStories.
         */
        public int getStoryIdByPosition(int position) {

            return mItems.get(position).getId();

        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the view's tag; if a later field
         * throws, the title set first still shows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // если возникнет exception при высчитывании данных рейтинга,
            // длины и тд. то хотя бы выведется заголовок.
            try {
                ViewHolderItem viewHolder;

                // конструкция ViewHolder
                if (convertView == null) { // если новый
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    convertView = inflater.inflate(R.layout.story_list_item, null);
                    viewHolder = new ViewHolderItem();

                    viewHolder.title = (TextView) convertView.findViewById(R.id.mStoryTitle);

                    viewHolder.rating = (TextView) convertView.findViewById(R.id.mRating);

                    viewHolder.duration = (TextView) convertView.findViewById(R.id.mDuration);

                    viewHolder.favorite  = (ImageView) convertView.findViewById(R.id.mFavorite);

                    convertView.setTag(viewHolder);

                } else {
                    viewHolder = (ViewHolderItem) convertView.getTag();
                }

                viewHolder.title.setText(mItems.get(position).getTitle());
                // A rating of 15 is shown as "+15".
                viewHolder.rating.setText("+" + Integer.toString(mItems.get(position).getRating()));

                // длительность чтения
                String strDuration = String.format(mDurationFormat,
                        TimeUtils.getDuration(mItems.get(position).getLength(), mWordsPerMinute));
                // The duration is formatted from the story's length and mWordsPerMinute through
                // TimeUtils using the format string loaded in init.
                viewHolder.duration.setText(strDuration);

                // если прочитана, то цвет заголовка - другой
                if (mItems.get(position).isRead())
                    viewHolder.title.setTextColor(mColorTitleRead);
                else
                    viewHolder.title.setTextColor(mColorTitleNormal);

                // если избранная, то значок с заполнением
                if (mItems.get(position).isFavorite())
                    viewHolder.favorite.setImageResource(R.drawable.ic_favorite_fill);
                else
                    viewHolder.favorite.setImageResource(R.drawable.ic_favorite_normal);

            } catch (Exception ignore) {}

            return convertView;

        }

        /**
         * Each call returns a new Filter; performFiltering runs on the filter's worker thread and
         * publishResults on the main thread.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    List<Story> mFilterList = new ArrayList<>();

                    // An empty query clears every story's title flag; otherwise a story is flagged
                    // when its lowercased title lacks the lowercased query, so "Кот" matches
                    // "Котенок" and leaves it unflagged. In both branches only stories with
                    // isVisible set are collected.
                    if (constraint.toString().isEmpty()) {
                        for (int i = 0; i < mStories.size(); i++) {
                            mStories.get(i).setFilteredByTitle(false);
                            if (mStories.get(i).isVisible()) {
                                mFilterList.add(mStories.get(i));
                            }
                        }

                    } else {
                        final String cst = constraint.toString().toLowerCase();
                        for (int i = 0; i < mStories.size(); i++) {
                            mStories.get(i).setFilteredByTitle(
                                    mStories.get(i).getTitle()
                                            .toLowerCase().contains(cst) == false);

                            if (mStories.get(i).isVisible()) {
                                mFilterList.add(mStories.get(i));
                            }
                        }
                    }

                    filterResults.count = mFilterList.size();
                    filterResults.values = mFilterList;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Unlike recreate, this updates only the list's visibility and leaves the
                    // empty-list message as it was.
                    mItems = (List<Story>) results.values;

                    if (mItems.isEmpty())
                        mStoriesListView.setVisibility(View.INVISIBLE);
                    else
                        mStoriesListView.setVisibility(View.VISIBLE);

                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Reads resources through the fragment's mContext, so the adapter can only be built after
         * onAttach.
         */
        void init() {

            mDurationFormat = mContext.getString(R.string.text_view_story_duration);
            mColorTitleRead = mContext.getResources().getColor(R.color.mStoryTitleRead);
            mColorTitleNormal = mContext.getResources().getColor(R.color.mStoryTitleNormal);

        }

        /**
         * Rebuilds the shown rows from each story's visible flag; when none are visible it shows
         * the subclass's empty message if there are no stories at all, or the all_read string if
         * stories exist but the filter hides them all.
         */
        public void recreate() {

            mItems.clear();

            for (int i = 0; i < mStories.size(); i++) {
                if (mStories.get(i).isVisible()) {
                    mItems.add(mStories.get(i));
                }
            }

            if (mItems.isEmpty()) {

                mStoriesListView.setVisibility(View.INVISIBLE);

            } else {

                mStoriesListView.setVisibility(View.VISIBLE);

            }

            mEmptyList.setVisibility((mItems.isEmpty()) ? View.VISIBLE : View.INVISIBLE);

            if (mItems.isEmpty())

                mEmptyList.setText((mStories.isEmpty()) ?
                        getEmptyListMessage(): getResources().getString(R.string.all_read));

            notifyDataSetChanged();
        }
    }

}
