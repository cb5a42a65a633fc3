/*
 * Declares an empty class with no members.
 */
package status.saver.download.app;

public class saved_fragment {
}
