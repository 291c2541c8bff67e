package analytics.core.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class Top Model
 */
public class JsonModel {
  /**
   * Holds what gets serialised. Subclasses fill it through put(), keyed by the JSON name rather
   * than the field name.
   */
  public Map<String, Object> attributes = new HashMap<>();

  // External Exposures Tostring Methods
  public String toJsonString() {
    final JSONObject jsonObject = new JSONObject();

    for (Map.Entry<String, Object> entry : attributes.entrySet()) {
      addAttribute(jsonObject, entry.getKey(), entry.getValue());
    }

    // append "userData" as raw text before the closing brace
    StringBuilder sb = new StringBuilder(jsonObject.toString());
    // A String userData is inserted as its raw text before the final brace, so
    // {"a":1} with userData {"u":2} becomes {"a":1,"userData":{"u":2}}.
    if (attributes.get("userData") instanceof String) {
      String userDataJsonString = ",\"userData\":" + attributes.get("userData");
      // an empty object takes it without the leading comma
      if (sb.length() == 2) userDataJsonString = userDataJsonString.substring(1);
      sb.insert(sb.length() - 1, userDataJsonString);
    }

    return sb.toString();
  }

  /**
   * set property
   *
   * @param key key
   * @param value value
   */
  public void put(String key, Object value) {
    attributes.put(key, value);
  } // end method put()

  /**
   * add property
   *
   * @param jsonObj current json object
   * @param key key
   * @param value value
   */
  public final void addAttribute(JSONObject jsonObj, String key, Object value) {
    // Only String, Integer, Float, Boolean, Long and nested JsonModel values are written. Null and
    // other types are dropped without notice. A String userData is skipped because toJsonString()
    // inserts it.
    if (value instanceof String) {
      // a "userData" string is appended raw in toJsonString()
      if (key.equals("userData")) return;
      try {
        jsonObj.put(key, value);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (value instanceof Integer ||
        value instanceof Float ||
        value instanceof Boolean ||
        value instanceof Long) {
      try {
        jsonObj.put(key, value);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (value instanceof JsonModel) {
      try {
        jsonObj.put(key, ((JsonModel) value).toJsonObject());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  } // end method addAttribute()

  // for json object
  public JSONObject toJsonObject() {
    final JSONObject jsonObject = new JSONObject();
    for (Map.Entry<String, Object> entry : attributes.entrySet()) {
      addAttribute(jsonObject, entry.getKey(), entry.getValue());
    }
    return jsonObject;
  }
}
