package ru.melvomex.goodapps1.data;

/**
 * Forgets the stories loaded by an earlier test, so that each test's app loads its own database.
 */
public class StoriesManagerAccess {
    public static void reset() {
        StoriesManager manager = StoriesManager.getInstance();
        manager.mContext = null;
        manager.mStories = null;
        manager.mStoriesList = null;
        manager.mCategories = null;
        manager.mCategoriesList = null;
        manager.mFavorites = null;
        manager.mSync = null;
        manager.mLoading = false;
    }

    /** As while the stories are being loaded. */
    public static void setLoading(boolean loading) {
        StoriesManager.getInstance().mLoading = loading;
    }
}
