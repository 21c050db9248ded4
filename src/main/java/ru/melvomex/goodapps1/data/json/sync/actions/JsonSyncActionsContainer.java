package ru.melvomex.goodapps1.data.json.sync.actions;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A new container holds an empty list. Parsing sets the list to null when "actions" is present
 * but not an array.
 */
@JsonObject public class JsonSyncActionsContainer {

    @JsonField(name = "actions") public List<JsonSyncAction> actions = new ArrayList<>();

    /**
     * Appends in the given order, after the actions already held.
     */
    public void addActions(List<JsonSyncAction> newActions) {
        if (actions == null) {
            actions = new ArrayList<>();
        }
        actions.addAll(newActions);
    }
}
