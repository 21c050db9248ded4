/*
 * Holds one story's content data (id, title, optional text, rating, length, category ids) together
 * with mutable per-user flags for read, favourite and voted, and list state for visibility and
 * position. Identity is the id alone: equals and hashCode both use getId, so two Story objects
 * with the same id are interchangeable in hash-based collections. Whether a story shows depends on
 * two flags that are set separately.
 */
package ru.melvomex.goodapps1.data;

import java.util.ArrayList;
import java.util.List;

public class Story {

    int mId;
    String mTitle;
    String mText;
    int mRating;
    int mLength;
    List<Integer> mCategories;
    boolean mIsVoted;
    boolean mIsRead;
    boolean mIsFavorite;
    boolean mIsFilteredByRead;
    boolean mIsFilteredByTitle;
    /**
     * Has no initializer and the constructors leave it alone, so every new Story starts with
     * mIsVisible false, and isVisible() stays false until setVisible(true) is called.
     */
    boolean mIsVisible;
    int mPosition;

    public Story(int id, String title, int rating, int length){
        mId = id;
        mTitle = title;
        mRating = rating;
        mLength = length;
        mCategories = new ArrayList<>();
        mIsVoted = false;
        mIsRead = false;
        mIsFavorite = false;
        mIsFilteredByRead = false;
        mIsFilteredByTitle = false;
    }

    /**
     * Delegates all other setup to the four-argument constructor, which leaves mText null;
     * getText() returns null for stories built that way.
     */
    public Story(int id, String title, String text, int rating, int length){
        this(id, title, rating, length);
        mText = text;
    }

    public void addCategoryId(int id){
        mCategories.add(id);
    }

    @Override
    public boolean equals(Object a){
        boolean res = false;
        // Matches either another Story or a boxed Integer holding the same id, e.g. a story with
        // id 7 equals Integer.valueOf(7); null and any other type give false.
        if (a instanceof Story) if (((Story) a).getId()==getId()) res = true;
        if (a instanceof Integer) if (((Integer) a).intValue()==getId()) res = true;
        return res;
    }

    @Override
    public int hashCode() {
        // Integer's hash is its value, as equals lets an Integer id match
        return getId();
    }

    public List<Integer> getCategories(){
        // Returns the live list rather than a copy, so additions made by callers change this
        // story's categories.
        return mCategories;
    }

    public int getId(){
        return mId;
    }

    public int getLength(){
        return mLength;
    }

    public int getPosition(){
        return mPosition;
    }

    public int getRating(){
        return mRating;
    }

    public String getText(){
        return mText;
    }

    public String getTitle(){
        return mTitle;
    }

    public boolean isFavorite(){
        return mIsFavorite;
    }

    public boolean isRead(){
        return mIsRead;
    }

    public boolean isVisible(){
        // Both conditions must hold: a story after setVisible(true) is still hidden while
        // setFilteredByTitle(true) is in effect.
        return !mIsFilteredByTitle&&(mIsVisible);
    }

    public boolean isVoted(){
        return mIsVoted;
    }

    public void setFavorite(boolean favorite){
        mIsFavorite = favorite;
    }

    public void setFilteredByTitle(boolean filtered){
        mIsFilteredByTitle = filtered;
    }

    public void setPosition(int pos){
        mPosition = pos;
    }

    public void setRead(boolean read) {
        mIsRead = read;
    }

    public void setVisible(boolean visible){
        mIsVisible = visible;
    }

    public void setVoted(boolean voted) {
        mIsVoted = voted;
    }
}
