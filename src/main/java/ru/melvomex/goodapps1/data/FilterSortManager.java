/*
 * Supplies the Story comparators used for sorting, plus int constants for filter type, sort order
 * and sort type. getComparator maps a pair of ints onto one of eight shared comparators, each an
 * ascending or descending version of one key. An unknown sort type falls back to the
 * highest-id-first order. The constant holders take their values from NPFog.d calls at class load,
 * so code compares against the named constants rather than literal numbers.
 */
package ru.melvomex.goodapps1.data;

import java.util.Comparator;

import np.NPFog;

public class FilterSortManager {
    /**
     * Each comparator is a single stateless static instance, so any number of sort calls can share
     * it.
     */
    public static class Comparators {
        /**
         * The "date" order compares story ids rather than any stored date. For ids 3 and 7 this
         * gives 3 - 7 = -4, which puts 3 first.
         */
        public static Comparator<Story> DATE_ASC = new Comparator<Story>() {
            @Override
            public int compare(Story story, Story t1) {
                return story.getId() - t1.getId();
            }
        };
        public static Comparator<Story> DATE_DESC = new Comparator<Story>() {
            @Override
            public int compare(Story story, Story t1) {
                return t1.getId() - story.getId();
            }
        };
        /**
         * String.compareTo orders by UTF-16 code units, so upper-case titles sort before
         * lower-case ones. A null title throws.
         */
        public static Comparator<Story> NAME_ASC = new Comparator<Story>() {
            @Override
            public int compare(Story story, Story t1) {
                return story.getTitle().compareTo(t1.getTitle());
            }
        };
        public static Comparator<Story> NAME_DESC = new Comparator<Story>() {
            @Override
            public int compare(Story story, Story t1) {
                return t1.getTitle().compareTo(story.getTitle());
            }
        };
        /**
         * The sign of the int difference decides the order. Ratings 4 and 9 give -5, so the lower
         * rating comes first here and last in RATING_DESC.
         */
        public static Comparator<Story> RATING_ASC = new Comparator<Story>() {
            @Override
            public int compare(Story story, Story t1) {
                return story.getRating() - t1.getRating();
            }
        };
        public static Comparator<Story> RATING_DESC = new Comparator<Story>() {
            @Override
            public int compare(Story story, Story t1) {
                return t1.getRating() - story.getRating();
            }
        };
        /**
         * Length uses the same subtraction scheme as rating, with the operands swapped for
         * descending.
         */
        public static Comparator<Story> LENGTH_ASC = new Comparator<Story>() {
            @Override
            public int compare(Story story, Story t1) {
                return story.getLength() - t1.getLength();
            }
        };
        public static Comparator<Story> LENGTH_DESC = new Comparator<Story>() {
            @Override
            public int compare(Story story, Story t1) {
                return t1.getLength() - story.getLength();
            }
        };

        // sortType: 0 = name, 1 = date, 2 = rating, 3 = length; sortOrder 0 = ascending
        public static Comparator<Story> getComparator(int sortType, int sortOrder) {
            // The order of the cases does not matter, only the value. Any sortOrder other than 0
            // selects descending: (2, 1) returns RATING_DESC, and (9, 0) takes the default and
            // returns DATE_DESC.
            switch (sortType) {
                case 1:
                    return sortOrder == 0 ? DATE_ASC : DATE_DESC;
                case 0:
                    return sortOrder == 0 ? NAME_ASC : NAME_DESC;
                case 2:
                    return sortOrder == 0 ? RATING_ASC : RATING_DESC;
                case 3:
                    return sortOrder == 0 ? LENGTH_ASC : LENGTH_DESC;
                default:
                    return DATE_DESC;
            }
        }
    }

    public static class FilterType {
        /**
         * These values are computed by NPFog.d when the class initializes, not written out here.
         * FilterType, SortOrder and SortType reuse some of the same arguments, so values can
         * coincide across holders.
         */
        public static final int UNREAD = NPFog.d(14078012);
        public static final int READ = NPFog.d(14078015);
        public static final int ALL = NPFog.d(14078014);
    }

    public static class SortOrder {
        public static final int DESC = NPFog.d(14078015);
        public static final int ASC = NPFog.d(14078014);
    }

    public static class SortType {
        public static final int LENGTH = NPFog.d(14078013);
        public static final int RATING = NPFog.d(14078012);
        public static final int NAME = NPFog.d(14078014);
        public static final int DATE = NPFog.d(14078015);
    }
}
