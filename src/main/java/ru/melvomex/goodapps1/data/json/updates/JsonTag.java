/*
 * One tag with a numeric id and a name, matched by the JSON keys id and name.
 */
package ru.melvomex.goodapps1.data.json.updates;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class JsonTag {

    @JsonField(name = "id")
    public int id;

    @JsonField(name = "name")
    public String name;

}
