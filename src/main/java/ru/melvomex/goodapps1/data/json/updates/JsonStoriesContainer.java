/*
 * Holds the stories and tags lists of one JSON object; a list stays null when its field is missing
 * or not an array.
 */
package ru.melvomex.goodapps1.data.json.updates;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class JsonStoriesContainer {

    @JsonField(name = "stories")
    public List<JsonUpdateStory> stories;

    @JsonField(name = "tags")
    public List<JsonTag> tags;

}
