package ir.garlelia.util;

/**
 * Declares a class with no fields or methods.
 */
public class BotUtils {
}
