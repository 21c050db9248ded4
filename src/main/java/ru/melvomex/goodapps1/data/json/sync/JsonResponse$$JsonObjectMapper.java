/*
 * Reads and writes JsonResponse objects as JSON for the LoganSquare library, whose parse and
 * serialize entry points delegate to the static _parse and _serialize. Parsing walks the object's
 * fields one by one, handing each name and its value to parseField, which keeps only "response".
 * The static methods are public so the mapper for JsonSyncResponse can reuse them for the
 * inherited field.
 */
package ru.melvomex.goodapps1.data.json.sync;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class JsonResponse$$JsonObjectMapper extends JsonMapper<JsonResponse> {
  public static JsonResponse _parse(JsonParser jp) throws IOException {
    JsonResponse object = new JsonResponse();
    // A parser that has not been advanced yet has no current token, so it is stepped once to reach
    // the opening brace.
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    // Input that is not an object, such as JSON null or an array, is skipped whole and yields null
    // rather than an empty JsonResponse.
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(object, fieldName, jp);
      // skipChildren jumps over any nested object or array that parseField did not consume, so
      // unknown fields are dropped and the loop stays on field names.
      jp.skipChildren();
    }
    return object;
  }

  public static void _serialize(JsonResponse object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    // A subclass mapper passes false here so this field is written inside its own, already open
    // object.
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    jgen.writeStringField("response", object.mResponse);
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }

  public static void parseField(JsonResponse object, String fieldName, JsonParser jp) throws IOException {
    if ("response".equals(fieldName)) {
      object.mResponse = jp.getValueAsString(null);
    }
  }

  @Override
  public JsonResponse parse(JsonParser jp) throws IOException {
    return _parse(jp);
  }

  @Override
  public void serialize(JsonResponse object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jgen, writeStartAndEnd);
  }
}
