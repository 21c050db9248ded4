package ru.melvomex.goodapps1.data.json.sync.full;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The list stays null until the first story is added or when the key is absent or not an array.
 */
@JsonObject public class JsonSyncStoriesContainer {

    @JsonField(name = "stories") public List<JsonSyncStory> stories;

    public void addStory(JsonSyncStory story) {
        if (stories == null) {
            stories = new ArrayList<>();
        }
        stories.add(story);
    }
}
