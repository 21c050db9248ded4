/*
 * A response carrying a numeric id and a version string on top of the fields inherited from
 * JsonResponse.
 */
package ru.melvomex.goodapps1.data.json.version;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import ru.melvomex.goodapps1.data.json.sync.JsonResponse;

@JsonObject
public class JsonNewVersionResponse extends JsonResponse {

    @JsonField(name = "id")
    public int id;

    @JsonField(name = "version")
    public String version;

}
