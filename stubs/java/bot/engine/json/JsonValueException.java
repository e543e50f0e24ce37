package bot.engine.json;

/** Part of the chat engine's stand-in: text that is not the JSON asked for. */
public class JsonValueException extends Exception {
    public JsonValueException(Throwable cause) {
        super(cause);
    }
}
