package ru.melvomex.goodapps1.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import ru.melvomex.goodapps1.data.FilterSortManager;

/**
 * Sort and filter choices of the story lists, kept in the app's "common" preferences file so they
 * survive a restart. Call init before the getters and setters.
 */
public class CommonPreferences {
    private static final String PREF_NAME = "common";
    private static final String PREF_SORT_TYPE = "sort_type";
    private static final String PREF_SORT_ORDER = "sort_order";
    private static final String PREF_FILTER_TYPE = "filter_type";

    private SharedPreferences mPreferences;

    public static CommonPreferences getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    public static class SingletonHolder {
        public static final CommonPreferences HOLDER_INSTANCE = new CommonPreferences();
    }

    private CommonPreferences() {
    }

    /**
     * Safe to call any number of times; the platform hands back the same preferences object for
     * the same file.
     */
    public void init(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public int getSortType() {
        return mPreferences.getInt(PREF_SORT_TYPE, FilterSortManager.SortType.DATE);
    }

    public void setSortType(int sortType) {
        mPreferences.edit().putInt(PREF_SORT_TYPE, sortType).commit();
    }

    public int getSortOrder() {
        return mPreferences.getInt(PREF_SORT_ORDER, FilterSortManager.SortOrder.DESC);
    }

    public void setSortOrder(int sortOrder) {
        mPreferences.edit().putInt(PREF_SORT_ORDER, sortOrder).commit();
    }

    public int getFilterType() {
        return mPreferences.getInt(PREF_FILTER_TYPE, FilterSortManager.FilterType.ALL);
    }

    public void setFilterType(int filterType) {
        mPreferences.edit().putInt(PREF_FILTER_TYPE, filterType).commit();
    }
}
