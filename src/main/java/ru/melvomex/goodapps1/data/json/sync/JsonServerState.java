/*
 * Carries the server's favourite and read values for sync; -1 remains in a field when the parsed
 * JSON lacks it.
 */
package ru.melvomex.goodapps1.data.json.sync;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject public class JsonServerState {
    @JsonField(name = "favorited") public int favorited = -1;
    @JsonField(name = "read") public int read = -1;
}
