package ru.melvomex.goodapps1.data.json.sync.actions;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One local change to a story flag: Action is "add" or "delete", Target is "favorite", "read" or
 * "voted".
 */
@JsonObject public class JsonSyncAction {

    @JsonField(name = "Id") public int Id;
    @JsonField(name = "Action") public String Action;
    @JsonField(name = "Target") public String Target;

    public JsonSyncAction() {
    }

    public JsonSyncAction(int id, String action, String target) {
        Id = id;
        Action = action;
        Target = target;
    }
}
