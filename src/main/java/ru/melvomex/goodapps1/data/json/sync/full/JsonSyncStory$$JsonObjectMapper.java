/*
 * Converts one JsonSyncStory to and from a JSON object holding its id and three flags. _parse
 * reads the keys in any order and ignores unknown ones, and an absent key leaves its field at 0 or
 * false. For example, new JsonSyncStory(7, true, false, false) is written as
 * {"Id":7,"IsFavorite":true,"IsRead":false,"IsVoted":false}.
 */
package ru.melvomex.goodapps1.data.json.sync.full;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class JsonSyncStory$$JsonObjectMapper extends JsonMapper<JsonSyncStory> {
  public static JsonSyncStory _parse(JsonParser jp) throws IOException {
    JsonSyncStory object = new JsonSyncStory();
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      // A non-object value yields null, which the stories container mapper drops from its list.
      jp.skipChildren();
      return null;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(object, fieldName, jp);
      jp.skipChildren();
    }
    return object;
  }

  public static void _serialize(JsonSyncStory object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    // All four keys are always written, false flags included.
    jgen.writeNumberField("Id", object.Id);
    jgen.writeBooleanField("IsFavorite", object.IsFavorite);
    jgen.writeBooleanField("IsRead", object.IsRead);
    jgen.writeBooleanField("IsVoted", object.IsVoted);
    // With writeStartAndEnd false only the four fields are written, for a caller that has opened
    // the object itself.
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }

  public static void parseField(JsonSyncStory object, String fieldName, JsonParser jp) throws IOException {
    if ("Id".equals(fieldName)) {
      // Numeric strings convert, so "Id":"42" gives 42; anything not convertible gives 0.
      object.Id = jp.getValueAsInt();
    } else if ("IsFavorite".equals(fieldName)) {
      // Numbers count as true when non-zero; null and unconvertible values give false.
      object.IsFavorite = jp.getValueAsBoolean();
    } else if ("IsRead".equals(fieldName)) {
      object.IsRead = jp.getValueAsBoolean();
    } else if ("IsVoted".equals(fieldName)) {
      object.IsVoted = jp.getValueAsBoolean();
    }
  }

  @Override
  public JsonSyncStory parse(JsonParser jp) throws IOException {
    return _parse(jp);
  }

  @Override
  public void serialize(JsonSyncStory object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jgen, writeStartAndEnd);
  }
}
