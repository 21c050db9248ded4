/*
 * Converts JsonServerState to and from JSON for LoganSquare. _parse requires an object, passes
 * each field to parseField and skips whatever value parseField left unread. Only "favorited" and
 * "read" are kept, each as an int, and the serializer writes both every time.
 */
package ru.melvomex.goodapps1.data.json.sync;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class JsonServerState$$JsonObjectMapper extends JsonMapper<JsonServerState> {
  public static JsonServerState _parse(JsonParser jp) throws IOException {
    JsonServerState object = new JsonServerState();
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      // A null or non-object value returns null, so JsonSyncResponse.serverState stays null
      // instead of holding the -1 defaults.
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

  public static void _serialize(JsonServerState object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    // Fields missing from the parsed input keep -1 and are written back out as -1.
    jgen.writeNumberField("favorited", object.favorited);
    jgen.writeNumberField("read", object.read);
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }

  public static void parseField(JsonServerState object, String fieldName, JsonParser jp) throws IOException {
    if ("favorited".equals(fieldName)) {
      // getValueAsInt converts numeric strings, and a value it cannot read as an int, such as JSON
      // null, gives 0 rather than the -1 default.
      object.favorited = jp.getValueAsInt();
    } else if ("read".equals(fieldName)) {
      object.read = jp.getValueAsInt();
    }
  }

  @Override
  public JsonServerState parse(JsonParser jp) throws IOException {
    return _parse(jp);
  }

  @Override
  public void serialize(JsonServerState object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jgen, writeStartAndEnd);
  }
}
