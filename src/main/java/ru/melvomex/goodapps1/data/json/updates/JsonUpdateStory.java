/*
 * One story as read from JSON: the numbers id, length and rating default to 0 when missing, while
 * text, title and the list of tag ids default to null.
 */
package ru.melvomex.goodapps1.data.json.updates;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class JsonUpdateStory {

    @JsonField(name = "id")
    public int id;

    @JsonField(name = "text")
    public String text;

    @JsonField(name = "title")
    public String title;

    @JsonField(name = "tags")
    public List<Integer> tags;

    @JsonField(name = "length")
    public int length;

    @JsonField(name = "rating")
    public int rating;

}
