/*
 * Lists the favorite stories: it applies StoriesManager's sync, returns the favorites list to the
 * base fragment, and supplies a title and empty-list message from string resources.
 */
package ru.melvomex.goodapps1.fragments.storieslist;

import java.util.List;

import ru.melvomex.goodapps1.R;
import ru.melvomex.goodapps1.data.StoriesManager;
import ru.melvomex.goodapps1.data.Story;

public class FavoritesStoriesListFragment extends BaseStoriesListFragment {

    @Override
    List<Story> getStoriesList() {
        StoriesManager.getInstance().applySync();
        return StoriesManager.getInstance().getFavoritesStoriesList();
    }

    @Override
    String getTitle(){
        return getResources().getString(R.string.text_view_favorites);
    }

    @Override
    String getEmptyListMessage(){ return getResources().getString(R.string.empty_favorites); }

}
