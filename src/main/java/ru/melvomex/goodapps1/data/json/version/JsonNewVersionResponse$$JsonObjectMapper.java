/*
 * Reads and writes a JsonNewVersionResponse. Its own id and version fields are handled here, and
 * every other key goes to the mapper of its JsonResponse base class. Parsing uses the same field
 * loop as the other mappers, and serializing writes id and version first and then the base fields
 * into the same object.
 */
package ru.melvomex.goodapps1.data.json.version;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

import ru.melvomex.goodapps1.data.json.sync.JsonResponse$$JsonObjectMapper;

public final class JsonNewVersionResponse$$JsonObjectMapper extends JsonMapper<JsonNewVersionResponse> {
  public static JsonNewVersionResponse _parse(JsonParser jsonParser) throws IOException {
    JsonNewVersionResponse instance = new JsonNewVersionResponse();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  public static void _serialize(JsonNewVersionResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    
    jsonGenerator.writeNumberField("id", object.id);
    jsonGenerator.writeStringField("version", object.version);
    // Passes false, which in the mappers here means no object start or end, so the base fields
    // land inside the object opened above rather than in a nested one.
    JsonResponse$$JsonObjectMapper._serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  public static void parseField(JsonNewVersionResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
        instance.id = jsonParser.getValueAsInt();
    } else if ("version".equals(fieldName)) {
        instance.version = jsonParser.getValueAsString(null);
    } else {
      // Any key other than id and version is passed to the base mapper on this same instance, so
      // that mapper decides which of the remaining keys are kept.
      JsonResponse$$JsonObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public JsonNewVersionResponse parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  @Override
  public void serialize(JsonNewVersionResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }
}
