/*
 * Holds one category's id, name and stories, plus a read counter. addStory counts a story that is
 * already read when added, setStoryRead then moves the counter by one per change, and the unread
 * count is the list size minus that counter.
 */
package ru.melvomex.goodapps1.data;

import java.util.ArrayList;

public class Category {
    int mId;
    String mName;
    int mStoriesCount;
    int mReadStoriesCount;
    ArrayList<Story> mStories;

    public Category(int id, String name) {
        mId = id;
        mName = name;
        mStoriesCount = 0;
        mReadStoriesCount = 0;
        mStories = new ArrayList<>();
    }

    public void addStory(Story story) {
        mStories.add(story);
        if (story.isRead())
            mReadStoriesCount++;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getReadStoriesCount() {
        return mReadStoriesCount;
    }

    public ArrayList<Story> getStories() {
        return mStories;
    }

    public int getStoriesCount() {
        return mStories.size();
    }

    public Story getStory(int index) {
        return mStories.get(index);
    }

    public int getUnreadStoriesCount() {
        return mStories.size() - mReadStoriesCount;
    }

    /**
     * True adds one and false subtracts one, so 5 becomes 6 or 4. The story list is not consulted,
     * so each call has to match exactly one change of a story's read flag.
     */
    public void setStoryRead(boolean isRead) {
        mReadStoriesCount = isRead ? mReadStoriesCount + 1 : mReadStoriesCount - 1;
    }
}
