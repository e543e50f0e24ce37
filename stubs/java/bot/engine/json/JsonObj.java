package bot.engine.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the chat engine's stand-in: a JSON object over org.json. getString gives null for an
 * absent key and a nested object or array as its JSON text.
 */
public class JsonObj {
    final JSONObject json;

    public JsonObj() {
        json = new JSONObject();
    }

    public JsonObj(String text) throws JsonValueException {
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            throw new JsonValueException(e);
        }
    }

    JsonObj(JSONObject json) {
        this.json = json;
    }

    public String getString(String key) {
        Object value = json.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    public void put(String key, Object value) throws JsonValueException {
        try {
            json.put(key, JsonArr.unwrap(value));
        } catch (JSONException e) {
            throw new JsonValueException(e);
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
