package ru.melvomex.goodapps1.data.json.sync.full;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The flags of one story as exchanged with the sync server and in export files.
 */
@JsonObject public class JsonSyncStory {

    @JsonField(name = "Id") public int Id;
    @JsonField(name = "IsFavorite") public boolean IsFavorite;
    @JsonField(name = "IsRead") public boolean IsRead;
    @JsonField(name = "IsVoted") public boolean IsVoted;

    public JsonSyncStory() {
    }

    public JsonSyncStory(int id, boolean isFavorite, boolean isRead, boolean isVoted) {
        Id = id;
        IsFavorite = isFavorite;
        IsRead = isRead;
        IsVoted = isVoted;
    }
}
