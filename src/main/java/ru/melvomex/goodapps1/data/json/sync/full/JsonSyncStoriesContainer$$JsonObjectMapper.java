/*
 * Converts a JsonSyncStoriesContainer to and from {"stories":[...]}, passing each array element to
 * JsonSyncStory's mapper. The container starts with a null list, so an object without the key
 * parses to null stories, and a null list is written as {} with no key. An empty list is written
 * as "stories":[] and read back as an empty list.
 */
package ru.melvomex.goodapps1.data.json.sync.full;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class JsonSyncStoriesContainer$$JsonObjectMapper extends JsonMapper<JsonSyncStoriesContainer> {
  public static JsonSyncStoriesContainer _parse(JsonParser jp) throws IOException {
    JsonSyncStoriesContainer object = new JsonSyncStoriesContainer();
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    // A value that is not an object, such as a top-level array, is skipped whole, and the caller
    // gets null instead of a container.
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(object, fieldName, jp);
      // Keeps the parser aligned: an unknown key's nested value is passed over, so the loop next
      // sees a key or the closing brace.
      jp.skipChildren();
    }
    return object;
  }

  public static void _serialize(JsonSyncStoriesContainer object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    List<JsonSyncStory> lslocalstories = object.stories;
    if (lslocalstories != null) {
      jgen.writeFieldName("stories");
      jgen.writeStartArray();
      for (JsonSyncStory lslocalitem : lslocalstories) {
        if (lslocalitem != null) {
          JsonSyncStory$$JsonObjectMapper._serialize(lslocalitem, jgen, true);
        }
      }
      jgen.writeEndArray();
    }
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }

  public static void parseField(JsonSyncStoriesContainer object, String fieldName, JsonParser jp) throws IOException {
    if ("stories".equals(fieldName)) {
      // A non-array value such as null sets stories to null, not an empty list.
      if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<JsonSyncStory> lslocalcollection101 = new ArrayList<JsonSyncStory>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          // _parse leaves the parser on the element's closing brace, so the nextToken above moves
          // to the next element or to the array's end.
          JsonSyncStory lslocalitem101 = JsonSyncStory$$JsonObjectMapper._parse(jp);
          if (lslocalitem101 != null) {
            lslocalcollection101.add(lslocalitem101);
          }
        }
        object.stories = lslocalcollection101;
      } else {
        object.stories = null;
      }
    }
  }

  @Override
  public JsonSyncStoriesContainer parse(JsonParser jp) throws IOException {
    return _parse(jp);
  }

  @Override
  public void serialize(JsonSyncStoriesContainer object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jgen, writeStartAndEnd);
  }
}
