/*
 * Extends the basic server reply with a sync payload of the server's state, the returned stories
 * and a time value, all read and written by JsonSyncResponse$$JsonObjectMapper.
 */
package ru.melvomex.goodapps1.data.json.sync;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

import ru.melvomex.goodapps1.data.json.sync.full.JsonSyncStory;

@JsonObject public class JsonSyncResponse extends JsonResponse {

    @JsonField(name = "state") public JsonServerState serverState;
    @JsonField(name = "stories") public List<JsonSyncStory> stories;
    /**
     * Stays 0 when the reply has no "time" field.
     */
    @JsonField(name = "time") public long time;
}
