/*
 * Reads and writes a JsonUpdateStory as a JSON object holding the numbers id, length and rating, a
 * tags array of integers, and the strings text and title. _parse loops over the fields and hands
 * each one to parseField, which matches the keys and leaves any other field to be skipped.
 * _serialize writes the fields back in a fixed order.
 */
package ru.melvomex.goodapps1.data.json.updates;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class JsonUpdateStory$$JsonObjectMapper extends JsonMapper<JsonUpdateStory> {
  /**
   * Returns null when the value is not an object, so a null entry in a stories array is dropped by
   * the container mapper that calls this.
   */
  public static JsonUpdateStory _parse(JsonParser jsonParser) throws IOException {
    JsonUpdateStory instance = new JsonUpdateStory();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // skipChildren after each field passes over object or array values left unread, such as an
    // unknown nested field.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * The numbers are always written, so a story read without id, length or rating writes them back
   * as 0; tags is left out when its list is null.
   */
  public static void _serialize(JsonUpdateStory object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    
    jsonGenerator.writeNumberField("id", object.id);
    jsonGenerator.writeNumberField("length", object.length);
    jsonGenerator.writeNumberField("rating", object.rating);
    
    List<Integer> lslocaltags = object.tags;
    if (lslocaltags != null) {
      jsonGenerator.writeFieldName("tags");
      jsonGenerator.writeStartArray();
      
      for (int tagId : lslocaltags) {
        jsonGenerator.writeNumber(tagId);
      }
      
      jsonGenerator.writeEndArray();
    }
    
    jsonGenerator.writeStringField("text", object.text);
    jsonGenerator.writeStringField("title", object.title);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  public static void parseField(JsonUpdateStory instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
        instance.id = jsonParser.getValueAsInt();
    } else if ("length".equals(fieldName)) {
        instance.length = jsonParser.getValueAsInt();
    } else if ("rating".equals(fieldName)) {
        instance.rating = jsonParser.getValueAsInt();
    } else if ("tags".equals(fieldName)) {
        // Each tag element is read as an int and JSON nulls are dropped, so [3, null, "7"] becomes
        // [3, 7]; a value that is not an array sets tags to null.
        if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
          ArrayList<Integer> collection1 = new ArrayList<Integer>();
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
            
            Integer collection1Item1 = (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : jsonParser.getValueAsInt());
            if (collection1Item1 != null) collection1.add(collection1Item1);
          }
          instance.tags = collection1;
        } else {
          instance.tags = null;
        }
    } else if ("text".equals(fieldName)) {
        instance.text = jsonParser.getValueAsString(null);
    } else if ("title".equals(fieldName)) {
        instance.title = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public JsonUpdateStory parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  @Override
  public void serialize(JsonUpdateStory object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }
}
