/*
 * Declares an empty public class with no fields or methods.
 */
package ir.garlelia.util;

public class Payment {
}
