/*
 * Converts a JsonSyncActionsContainer to and from {"actions":[...]}, passing each array element to
 * JsonSyncAction's mapper. Writing and reading are not exact inverses. A null list is written with
 * no "actions" key, and reading that object back gives the empty list the constructor made, while
 * "actions":null reads back as null.
 */
package ru.melvomex.goodapps1.data.json.sync.actions;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class JsonSyncActionsContainer$$JsonObjectMapper extends JsonMapper<JsonSyncActionsContainer> {
  public static JsonSyncActionsContainer _parse(JsonParser jp) throws IOException {
    JsonSyncActionsContainer object = new JsonSyncActionsContainer();
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    // A missing "actions" key keeps the empty list the constructor made.
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(object, fieldName, jp);
      // Skips the value of an unknown key when it is an object or array, so the next token read is
      // the following key or the closing brace; after a parsed array the parser already sits on
      // its end and nothing is skipped.
      jp.skipChildren();
    }
    return object;
  }

  public static void _serialize(JsonSyncActionsContainer object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    List<JsonSyncAction> lslocalactions = object.actions;
    if (lslocalactions != null) {
      jgen.writeFieldName("actions");
      jgen.writeStartArray();
      for (JsonSyncAction lslocalitem : lslocalactions) {
        // Null entries are left out, so a list holding [a, null, b] is written as a two-element
        // array.
        if (lslocalitem != null) {
          JsonSyncAction$$JsonObjectMapper._serialize(lslocalitem, jgen, true);
        }
      }
      jgen.writeEndArray();
    }
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }

  public static void parseField(JsonSyncActionsContainer object, String fieldName, JsonParser jp) throws IOException {
    if ("actions".equals(fieldName)) {
      // A non-array value such as null sets actions to null, not an empty list.
      if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<JsonSyncAction> lslocalcollection101 = new ArrayList<JsonSyncAction>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          // Elements that are not objects come back as null and are dropped: [{"Id":1}, null, 5]
          // yields one action.
          JsonSyncAction lslocalitem101 = JsonSyncAction$$JsonObjectMapper._parse(jp);
          if (lslocalitem101 != null) {
            lslocalcollection101.add(lslocalitem101);
          }
        }
        object.actions = lslocalcollection101;
      } else {
        object.actions = null;
      }
    }
  }

  @Override
  public JsonSyncActionsContainer parse(JsonParser jp) throws IOException {
    return _parse(jp);
  }

  @Override
  public void serialize(JsonSyncActionsContainer object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jgen, writeStartAndEnd);
  }
}
