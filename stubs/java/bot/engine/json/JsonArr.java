package bot.engine.json;

import org.json.JSONArray;
import org.json.JSONException;

/** Part of the chat engine's stand-in: a JSON array over org.json. */
public class JsonArr {
    final JSONArray json;

    public JsonArr() {
        json = new JSONArray();
    }

    public JsonArr(String text) throws JsonValueException {
        try {
            json = new JSONArray(text);
        } catch (JSONException e) {
            throw new JsonValueException(e);
        }
    }

    public int length() {
        return json.length();
    }

    public JsonObj getObject(int index) throws JsonValueException {
        try {
            return new JsonObj(json.getJSONObject(index));
        } catch (JSONException e) {
            throw new JsonValueException(e);
        }
    }

    public void set(int index, Object value) throws JsonValueException {
        try {
            json.put(index, unwrap(value));
        } catch (JSONException e) {
            throw new JsonValueException(e);
        }
    }

    public void add(Object value) {
        json.put(unwrap(value));
    }

    static Object unwrap(Object value) {
        if (value instanceof JsonObj)
            return ((JsonObj) value).json;
        if (value instanceof JsonArr)
            return ((JsonArr) value).json;
        return value;
    }
}
