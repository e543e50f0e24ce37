package bot.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small working replacement for the outside chat engine, which can't be had here. Bot data holds
 * one category a line: an upper-case pattern, a tab, then the reply. In a pattern, * stands for
 * one or more words.
 */
public class BotEngine {
    private final List<Pattern> patterns = new ArrayList<>();
    private final List<String> replies = new ArrayList<>();

    public BotEngine(InputStream data) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            int tab = line.indexOf('\t');
            if (tab < 0)
                continue;
            StringBuilder regex = new StringBuilder();
            for (String word : line.substring(0, tab).trim().split(" +")) {
                if (regex.length() > 0)
                    regex.append(' ');
                regex.append(word.equals("*") ? "\\S+(?: \\S+)*" : Pattern.quote(word));
            }
            patterns.add(Pattern.compile(regex.toString()));
            replies.add(line.substring(tab + 1));
        }
    }

    /** The reply of the first category whose pattern matches the input, or "" when none does. */
    public String respond(String input) {
        String text = input.toUpperCase(Locale.ROOT).replaceAll("\\p{P}", "").trim().replaceAll("\\s+", " ");
        for (int i = 0; i < patterns.size(); i++) {
            if (patterns.get(i).matcher(text).matches())
                return replies.get(i);
        }
        return "";
    }
}
