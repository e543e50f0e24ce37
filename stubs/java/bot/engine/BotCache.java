package bot.engine;

/**
 * Stand-in for the outside chat engine's cache, which can't be had here. The library only
 * constructs it.
 */
public class BotCache {
}
