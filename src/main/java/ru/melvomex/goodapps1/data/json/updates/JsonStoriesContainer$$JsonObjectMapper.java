/*
 * Converts a JsonStoriesContainer to and from JSON with a streaming Jackson parser and generator,
 * handing each element of the stories and tags arrays to the story and tag mappers. _parse walks
 * the object's fields and routes each one to parseField by name, and _serialize writes each list
 * that is not null as an array. The instance methods parse and serialize only forward to these
 * static methods.
 */
package ru.melvomex.goodapps1.data.json.updates;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class JsonStoriesContainer$$JsonObjectMapper extends JsonMapper<JsonStoriesContainer> {
  /**
   * Returns null, not an empty container, when the current value is not a JSON object, for example
   * a JSON null. A parser with no current token is advanced first, so a fresh parser can be passed
   * in.
   */
  public static JsonStoriesContainer _parse(JsonParser jsonParser) throws IOException {
    JsonStoriesContainer instance = new JsonStoriesContainer();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a field name and steps onto its value before parseField reads it. The
    // skipChildren afterwards passes over an object or array value that parseField ignored, such
    // as an unknown field. It does nothing when the value was a scalar or an array already read to
    // its end.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * With writeStartAndEnd false only the fields are written, so the caller must already be inside
   * an object; a null list leaves its field out, and null items inside a list are skipped.
   */
  public static void _serialize(JsonStoriesContainer object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    
    List<JsonUpdateStory> lslocalStories = object.stories;
    if (lslocalStories != null) {
      jsonGenerator.writeFieldName("stories");
      jsonGenerator.writeStartArray();
      
      for (JsonUpdateStory storyItem : lslocalStories) {
        if (storyItem != null) {
          JsonUpdateStory$$JsonObjectMapper._serialize(storyItem, jsonGenerator, true);
        }
      }
      
      jsonGenerator.writeEndArray();
    }
    
    List<JsonTag> lslocaltags = object.tags;
    if (lslocaltags != null) {
      jsonGenerator.writeFieldName("tags");
      jsonGenerator.writeStartArray();
      
      for (JsonTag tagItem : lslocaltags) {
        if (tagItem != null) {
          JsonTag$$JsonObjectMapper._serialize(tagItem, jsonGenerator, true);
        }
      }
      
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  /**
   * Each array element is parsed on its own, and elements the item parser returns as null, such as
   * a JSON null, are dropped, so an array of one object and one null gives a one-item list; a
   * value that is not an array, such as null, sets the field to null.
   */
  public static void parseField(JsonStoriesContainer instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("stories".equals(fieldName)) {
        if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
          ArrayList<JsonUpdateStory> collection1 = new ArrayList<JsonUpdateStory>();
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
            
            JsonUpdateStory collection1Item1 = JsonUpdateStory$$JsonObjectMapper._parse(jsonParser);
            if (collection1Item1 != null) collection1.add(collection1Item1);
          }
          instance.stories = collection1;
        } else {
          instance.stories = null;
        }
    } else if ("tags".equals(fieldName)) {
        if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
          ArrayList<JsonTag> collection1 = new ArrayList<JsonTag>();
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
            
            JsonTag collection1Item1 = JsonTag$$JsonObjectMapper._parse(jsonParser);
            if (collection1Item1 != null) collection1.add(collection1Item1);
          }
          instance.tags = collection1;
        } else {
          instance.tags = null;
        }
    }
  }

  @Override
  public JsonStoriesContainer parse(JsonParser jsonParser) throws IOException {
    return _parse(jsonParser);
  }

  @Override
  public void serialize(JsonStoriesContainer object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    _serialize(object, jsonGenerator, writeStartAndEnd);
  }
}
