/*
 * Lists the stories of one category, whose id comes from the fragment arguments under the
 * categoryId string key. The list and the action-bar title both come from that StoriesManager
 * category, and the sync is applied before the list is fetched.
 */
package ru.melvomex.goodapps1.fragments.storieslist;

import java.util.List;

import ru.melvomex.goodapps1.R;
import ru.melvomex.goodapps1.data.StoriesManager;
import ru.melvomex.goodapps1.data.Story;

public class TagsStoriesListFragment extends BaseStoriesListFragment {

    @Override
    List<Story> getStoriesList() {

        StoriesManager.getInstance().applySync();

        int categoryId = getArguments().getInt(getResources().getString(R.string.categoryId));

        return StoriesManager.getInstance().getCategory(categoryId).getStories();

    }

    @Override
    String getTitle(){
        int categoryId = getArguments().getInt(getResources().getString(R.string.categoryId));
        return StoriesManager.getInstance().getCategory(categoryId).getName();
    }

    /**
     * Uses a fixed string here instead of a resource.
     */
    @Override
    String getEmptyListMessage() { return "Пусто"; }

}
