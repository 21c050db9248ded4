/*
 * Converts one JsonSyncAction to and from a JSON object with the keys "Action", "Id" and "Target".
 * _parse walks the object key by key, passes each value to parseField and then skips whatever
 * parseField left unread. The instance parse and serialize methods only delegate to the static
 * ones, which the container mapper also calls directly.
 */
package ru.melvomex.goodapps1.data.json.sync.actions;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class JsonSyncAction$$JsonObjectMapper extends JsonMapper<JsonSyncAction> {
  public static JsonSyncAction _parse(JsonParser jp) throws IOException {
    JsonSyncAction object = new JsonSyncAction();
    // A parser not yet advanced has no current token, so the first token is read here; inside an
    // array the parser already sits on the element.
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
      jp.skipChildren();
    }
    return object;
  }

  public static void _serialize(JsonSyncAction object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    // All keys are always written; a null string is written as JSON null.
    jgen.writeStringField("Action", object.Action);
    jgen.writeNumberField("Id", object.Id);
    jgen.writeStringField("Target", object.Target);
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }

  public static void parseField(JsonSyncAction object, String fieldName, JsonParser jp) throws IOException {
    if ("Action".equals(fieldName)) {
      // JSON null, objects and arrays give null.
      object.Action = jp.getValueAsString(null);
    } else if ("Id".equals(fieldName)) {
      // getValueAsInt also converts numeric strings, so "Id":"12" gives 12; a value it cannot
      // convert gives 0, and a missing key leaves the default 0.
      object.Id = jp.getValueAsInt();
    } else if ("Target".equals(fieldName)) {
      object.Target = jp.getValueAsString(null);
    }
  }

  @Override
  public JsonSyncAction parse(JsonParser jp) throws IOException {
    return _parse(jp);
  }

  @Override
  public void serialize(JsonSyncAction object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jgen, writeStartAndEnd);
  }
}
