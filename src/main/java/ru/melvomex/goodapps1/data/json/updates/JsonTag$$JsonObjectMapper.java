/*
 * Reads and writes a JsonTag as a JSON object with an id number and a name string, using the same
 * field loop as the other mappers here. _parse steps through the field names, parseField keeps
 * only id and name, and skipChildren passes over the values of any other field.
 */
package ru.melvomex.goodapps1.data.json.updates;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class JsonTag$$JsonObjectMapper extends JsonMapper<JsonTag> {
  /**
   * Returns null when the current value is not an object; a fresh parser with no current token is
   * advanced first.
   */
  public static JsonTag _parse(JsonParser jsonParser) throws IOException {
    JsonTag instance = new JsonTag();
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

  public static void _serialize(JsonTag object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    
    jsonGenerator.writeNumberField("id", object.id);
    jsonGenerator.writeStringField("name", object.name);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  /**
   * getValueAsInt turns a numeric string such as "12" into 12 and gives 0 for a value it cannot
   * convert, and getValueAsString(null) gives null for a JSON null, so a bad id reads as 0 rather
   * than failing.
   */
  public static void parseField(JsonTag instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
        instance.id = jsonParser.getValueAsInt();
    } else if ("name".equals(fieldName)) {
        instance.name = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public JsonTag parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  @Override
  public void serialize(JsonTag object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }
}
