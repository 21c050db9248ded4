/*
 * String constants for tracking events, grouped by prefix into categories, actions and labels,
 * plus an inner TrackEvent type that bundles one of each. Only the values are defined here;
 * nothing in this class sends or checks an event.
 */
package ru.melvomex.goodapps1.util;

public class TrackerHelper {

    /**
     * TrackEvent is a non-static inner class, so building one needs an enclosing TrackerHelper
     * instance. Its three public fields are mutable and store whatever is passed, null included.
     */
    class TrackEvent
    {
        public TrackEvent(String category, String action, String label)
        {
            this.Category = category;
            this.Action = action;
            this.Label = label;
        }
        public String Category;
        public String Action;
        public String Label;
    }

    public static final String CATEGORY_SORT_FILTER = "Sort/filter";
    public static final String CATEGORY_SHARE = "Share";
    public static final String CATEGORY_ABOUT = "About";

    public static final String CATEGORY_RATE_DIALOG = "Rate doalog";

    public static final String CATEGORY_FULL_VERSION_SCREEN = "Full version screen";
    public static final String CATEGORY_FULL_VERSION_DIALOG = "Full version dialog";

    /**
     * Action values are lowercase phrases covering clicks, purchases and a show event.
     */
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_CLICK_SORT = "click sort";
    public static final String ACTION_CLICK_FILTER = "click filter";
    public static final String ACTION_CLICK_FULL = "click full";
    public static final String ACTION_CLICK_EXTENDED = "click extended";

    public static final String ACTION_PURCHASED = "purchased";
    public static final String ACTION_PURCHASED_CRACKED = "purchased cracked";
    public static final String ACTION_PURCHASED_CRACKED_NOTIFIED = "purchased cracked notified";

    public static final String ACTION_SHOW = "show";

    /**
     * Sort labels all begin with "sort" and filter labels with "filter", so the two sets never
     * share a value.
     */
    public static final String LABEL_SORT_TIME = "sort time";
    public static final String LABEL_SORT_DATE = "sort date";
    public static final String LABEL_SORT_NAME = "sort name";
    public static final String LABEL_SORT_RATING = "sort rating";

    public static final String LABEL_FILTER_ALL = "filter all";
    public static final String LABEL_FILTER_UNREAD = "filter unread";
    public static final String LABEL_FILTER_READ = "filter read";

    /**
     * These labels each name a place in the app as a phrase beginning with "from".
     */
    public static final String LABEL_FULL_FROM_ABOUT = "from about";
    public static final String LABEL_FULL_FROM_STATISTICS = "from statistics";
    public static final String LABEL_FULL_FROM_SORT_TIME = "from sort time";
    public static final String LABEL_FULL_FROM_STORY_VOTE = "from story vote";
    public static final String LABEL_FULL_FROM_CLOUD_SYNC = "from cloud sync";
    public static final String LABEL_FULL_FROM_NAV_DRAWER = "from navigation drawer";
    public static final String LABEL_FULL_FROM_MANUAL_IMPORT = "from manual import";

    public static final String LABEL_SHARE_STATISTICS = "statistics";
    public static final String LABEL_SHARE_APP = "app";

    public static final String LABEL_ABOUT_CHANGELOG = "changelog";
    public static final String LABEL_ABOUT_RATE_APP = "rate app";

    public static final String LABEL_RATE_NOW = "now";
    public static final String LABEL_RATE_LATER = "later";
    public static final String LABEL_RATE_NEVER = "never";
}
