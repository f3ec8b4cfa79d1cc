/*
 * Guesses a file's type from its first bytes, then maps that MIME type to an extension through the
 * platform's MimeTypeMap. When no type is found it falls back to "bin".
 */
package files;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/** Finds a file's extension from its content. */
public final class FileExtensions {
    public FileExtensions(Context context) {
    }

    public static String getExtension(File file) {
        String type = null;
        // guessContentTypeFromStream needs a stream that supports mark and reset, which the
        // BufferedInputStream wrapper gives.
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            type = URLConnection.guessContentTypeFromStream(in);
        } catch (IOException ignored) {
        }
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        // A read failure, an unrecognised type or a type with no known extension all end up as
        // "bin".
        return extension == null ? "bin" : extension;
    }
}
