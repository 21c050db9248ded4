/*
 * Lists story categories with their read and total story counts. onCreateView fetches the category
 * list once from StoriesManager, and both TagsAdapter and the click handler index into that list.
 * A tap replaces the content area with TagsStoriesListFragment, whose arguments hold the chosen
 * category id, and adds the change to the back stack. On a configuration change the list view is
 * removed, inflated again into its container, rewired through setupListView with the same adapter,
 * and scrolled back to where it was.
 */
package ru.melvomex.goodapps1.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import np.NPFog;

import ru.melvomex.goodapps1.R;
import ru.melvomex.goodapps1.data.Category;
import ru.melvomex.goodapps1.data.StoriesManager;
import ru.melvomex.goodapps1.fragments.storieslist.TagsStoriesListFragment;

public class TagsFragment extends BaseAdsFragment {
    List<Category> mCategories;
    TagsAdapter mAdapter;
    protected FragmentActivity mContext;
    ListView mStoriesListView;
    View mRootView;

    @Override
    public void onAttach(Activity activity) {
        // The activity is cast to AppCompatActivity, and the click handler later uses its support
        // fragment manager.
        mContext = (AppCompatActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(NPFog.d(2145046532), container, false);
        // On a reload the list view, categories and adapter are never set, so they stay null.
        if (isReloading()) {
            return mRootView;
        }
        setupListView();

        // This has to run after setupListView, which is what assigns mStoriesListView.
        makeChangesForExpandPattern(mStoriesListView);

        mCategories = StoriesManager.getInstance().getCategoriesList();

        // The adapter gets the same list object that its getItem override reads, so positions
        // agree between the two.
        mAdapter = new TagsAdapter(getActivity(),
                R.layout.item_tags, mCategories);
        mStoriesListView.setAdapter(mAdapter);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(NPFog.d(2144981078)));

        return mRootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // The first visible position and its pixel offset below the top padding are saved,
            // e.g. child top -30 with padding 0 gives offset -30, so setSelectionFromTop can
            // restore a partly scrolled row exactly.
            int firstViewItem = mStoriesListView.getFirstVisiblePosition();
            View v = mStoriesListView.getChildAt(0);
            int offset = (v == null) ? 0 : v.getTop() - mStoriesListView.getPaddingTop();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ((ViewGroup) mRootView.findViewById(NPFog.d(2145374370))).removeView(mRootView.findViewById(NPFog.d(2145374528)));

            // The layout inflated here must contain a view with the list id that setupListView
            // looks up.
            inflater.inflate(R.layout.listview_layout, ((ViewGroup) mRootView.findViewById(NPFog.d(2145374370))));
            setupListView();
            makeChangesForExpandPattern(mStoriesListView);
            // The existing adapter is reused, so the categories are not fetched again.
            mStoriesListView.setAdapter(mAdapter);
            mStoriesListView.setSelectionFromTop(firstViewItem, offset);
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the current list view and attaches the category click handler; it is called on
     * creation and again after each re-inflation.
     */
    void setupListView() {
        mStoriesListView = (ListView) mRootView.findViewById(NPFog.d(2145374528));

        mStoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Fragment fragment = new TagsStoriesListFragment();

                FragmentTransaction fragmentTransaction = mContext
                        .getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
                        R.anim.slide_left_in, R.anim.slide_right_out);
                fragmentTransaction.replace(R.id.fragment_place, fragment);
                // Because the change goes on the back stack, pressing back returns to this
                // category list.
                fragmentTransaction.addToBackStack(null);

                // Header views take list positions, e.g. with one header a tap at position 3 maps
                // to category index 2.
                int clickPos = position - mStoriesListView.getHeaderViewsCount();
                Bundle args = new Bundle();
                // The category id is stored under a key read from a string resource.
                args.putInt(getResources().getString(NPFog.d(2144981055)), mCategories.get(clickPos).getId());
                fragment.setArguments(args);
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Binds each category to a row showing its name, read count and total count.
     */
    class TagsAdapter extends ArrayAdapter<Category> {
        private Context mContext;

        class ViewHolderItem {
            TextView title;
            TextView readStories;
            TextView allStories;
        }

        private TagsAdapter(Context context, int resource) {
            super(context, resource);
        }

        public TagsAdapter(Context context, int resource,
                           List<Category> categories) {
            super(context, resource, categories);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View tmpRow = convertView;
            ViewHolderItem viewHolder = null;
            // A new row is inflated only when there is no recycled view; its three text views are
            // cached in the row's tag so recycled rows skip the lookups.
            if (tmpRow == null) {
                tmpRow = LayoutInflater.from(mContext).inflate(
                        NPFog.d(2145046641), null);
                viewHolder = new ViewHolderItem();
                viewHolder.title = (TextView) tmpRow
                        .findViewById(NPFog.d(2145374356));
                viewHolder.readStories = (TextView) tmpRow.findViewById(NPFog.d(2145374359));
                viewHolder.allStories = (TextView) tmpRow
                        .findViewById(NPFog.d(2145374358));

                tmpRow.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderItem) tmpRow.getTag();
            }

            viewHolder.title.setText(getItem(position).getName());
            viewHolder.readStories.setText(Integer.toString(getItem(position).getReadStoriesCount()));
            viewHolder.allStories.setText(Integer.toString(getItem(position).getStoriesCount()));

            return tmpRow;
        }


        /**
         * Items are read directly from mCategories rather than from the adapter's own storage.
         */
        @Override
        public Category getItem(int position) {
            return mCategories.get(position);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(isReloading()) {
            return;
        }
    }
}
