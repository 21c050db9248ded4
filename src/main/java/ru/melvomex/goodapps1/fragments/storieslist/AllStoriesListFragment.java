/*
 * Gives the base story list every story, applying the pending sync before reading the full list,
 * and takes its title from a string resource.
 */
package ru.melvomex.goodapps1.fragments.storieslist;

import java.util.List;

import np.NPFog;

import ru.melvomex.goodapps1.data.StoriesManager;
import ru.melvomex.goodapps1.data.Story;

public class AllStoriesListFragment extends BaseStoriesListFragment {

    @Override
    List<Story> getStoriesList() {
        StoriesManager.getInstance().applySync();
        return StoriesManager.getInstance().getAllStoriesList();
    }

    @Override
    String getTitle() {
        return getResources().getString(NPFog.d(2144981084));
    }
}
