package app.boot;

/**
 * The app's own strings are hidden in the sources; this decoder hands its input back unchanged,
 * so every hidden literal stays as it is written.
 */
public final class EncodedStringDecoder {

    public static String decodeString(String encoded) {
        return encoded;
    }
}
