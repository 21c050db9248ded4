/*
 * Parses and writes JsonSyncResponse objects, which add a nested server state, a list of stories
 * and a long time value to the inherited response string. parseField handles its own three fields
 * and passes every other name to JsonResponse's mapper, so "response" lands in the superclass
 * field. The serializer writes its own fields and then calls the parent serializer with
 * writeStartAndEnd false, so everything ends up in one JSON object. Nested state and stories go
 * through their own mappers' static methods.
 */
package ru.melvomex.goodapps1.data.json.sync;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.melvomex.goodapps1.data.json.sync.full.JsonSyncStory;
import ru.melvomex.goodapps1.data.json.sync.full.JsonSyncStory$$JsonObjectMapper;

public final class JsonSyncResponse$$JsonObjectMapper extends JsonMapper<JsonSyncResponse> {
  public static JsonSyncResponse _parse(JsonParser jp) throws IOException {
    JsonSyncResponse object = new JsonSyncResponse();
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(object, fieldName, jp);
      // For "state" and "stories" the parser already sits on the closing token, so this does
      // nothing; it matters for unknown fields holding objects or arrays.
      jp.skipChildren();
    }
    return object;
  }

  public static void _serialize(JsonSyncResponse object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    // A null state or stories list is left out of the output entirely rather than written as JSON
    // null, while time is always written, as 0 if unset.
    if (object.serverState != null) {
      jgen.writeFieldName("state");
      JsonServerState$$JsonObjectMapper._serialize(object.serverState, jgen, true);
    }
    List<JsonSyncStory> lslocalstories = object.stories;
    if (lslocalstories != null) {
      jgen.writeFieldName("stories");
      jgen.writeStartArray();
      for (JsonSyncStory lslocalitem : lslocalstories) {
        // Null entries are skipped, so the written array can be shorter than the list.
        if (lslocalitem != null) {
          JsonSyncStory$$JsonObjectMapper._serialize(lslocalitem, jgen, true);
        }
      }
      jgen.writeEndArray();
    }
    jgen.writeNumberField("time", object.time);
    // Adds "response" to this same object; a null mResponse is written as JSON null.
    JsonResponse$$JsonObjectMapper._serialize(object, jgen, false);
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }

  public static void parseField(JsonSyncResponse object, String fieldName, JsonParser jp) throws IOException {
    if ("state".equals(fieldName)) {
      object.serverState = JsonServerState$$JsonObjectMapper._parse(jp);
    } else if ("stories".equals(fieldName)) {
      // A "stories" value that is not an array, such as JSON null or an object, sets stories to
      // null rather than an empty list.
      if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<JsonSyncStory> lslocalcollection101 = new ArrayList<JsonSyncStory>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          JsonSyncStory lslocalitem101 = JsonSyncStory$$JsonObjectMapper._parse(jp);
          // Items that are not objects parse to null and are dropped, so [null, {...}] gives a
          // one-element list.
          if (lslocalitem101 != null) {
            lslocalcollection101.add(lslocalitem101);
          }
        }
        object.stories = lslocalcollection101;
      } else {
        object.stories = null;
      }
    } else if ("time".equals(fieldName)) {
      // getValueAsLong gives 0 for a value it cannot convert.
      object.time = jp.getValueAsLong();
    } else {
      JsonResponse$$JsonObjectMapper.parseField(object, fieldName, jp);
    }
  }

  @Override
  public JsonSyncResponse parse(JsonParser jp) throws IOException {
    return _parse(jp);
  }

  @Override
  public void serialize(JsonSyncResponse object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jgen, writeStartAndEnd);
  }
}
