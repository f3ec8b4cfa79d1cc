/*
 * Holds one string-to-string table shared by the whole process, synchronised by Hashtable itself.
 */
package app.webview;

import java.util.Hashtable;

public final class PrefsCache {
    public static final Hashtable<String, String> entries = new Hashtable<>();
}
