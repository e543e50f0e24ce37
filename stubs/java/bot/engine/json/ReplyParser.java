package bot.engine.json;

/** Part of the chat engine's stand-in: reads an engine reply, which is JSON object text. */
public class ReplyParser {
    public static JsonObj parse(String reply) throws JsonValueException {
        return new JsonObj(reply);
    }
}
