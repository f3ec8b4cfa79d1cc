/*
 * Saves the payload of a data URL to a file and reports the outcome to the user through messages.
 * run first resolves its message texts, path pieces and permission names. It then checks storage
 * permission and invents a file name from the MIME type when none was given. It rejects names with
 * path parts, writes the payload after the first comma, may rename the file to a detected
 * extension, and passes the result to the media scanner. Any Exception raised on the save path
 * ends in the error message instead of leaving run.
 */
package app.browser2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.R;

import files.FileExtensions;

import app.boot.EncodedStringDecoder;
import app.boot.WebBrowserActivity;

import app.media.MediaScanner;

import compat.util.CompatUtils;

import config.AppConfig;

import app.webview.WebUtils;

public final class FileDownloadTask implements Runnable {

    public final int action;
    /**
     * This context is cast to WebBrowserActivity in run. Any other context type throws
     * ClassCastException there, and run shows the error message.
     */
    public final Context context;
    public final String fileName;
    /**
     * Expected to look like data:type;params,payload. run reads the MIME type between the colon
     * and the semicolon and writes everything after the first comma.
     */
    public final String dataUrl;

    public FileDownloadTask(Context context, String fileName, String dataUrl, int action) {
            this.action = action;
            this.context = context;
            this.fileName = fileName;
            this.dataUrl = dataUrl;
        tag();
    }

    public static void ignore(String s, String s1) {
    }

    public static String tag() {
        return "";
    }

    // Decodes Base64, takes the second part of the split and unescapes it;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeString(String input) {
        String value;
        try {
            ViewConfiguration.getLongPressTimeout();
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            String decoded = new String(bytes);
            tag();
            ignore("", "");
            String[] parts = decoded.split("");
            Collections.emptySet();
            // If there are fewer than two parts, this index throws and the catch returns the input
            // unchanged.
            value = parts[1];
        } catch (Exception ignored) {
            tag();
            return input;
        }

        tag();
        SystemClock.uptimeMillis();
        tag();
        ignore("'", "'");
        String unquoted = value.replace("\\'", "'");
        Collections.emptySet();
        tag();
        Executors.defaultThreadFactory();
        tag();
        TimeUnit.values();
        String withNewlines = unquoted.replace("", "\n");
        tag();
        ignore("", "");
        tag();
        Parcel.obtain();
        String result = withNewlines.replace("", "");
        tag();

        return result;
    }

    /**
     * Each message, path piece and permission name is made by passing a literal through
     * decodeString and then EncodedStringDecoder, all before the save starts.
     */
    public void run() {
        tag();
        ignore("", "");
        String alphabet = EncodedStringDecoder.decodeString(decodeString(""));
        tag();
        ignore("", "");
        String filePrefix = EncodedStringDecoder.decodeString(decodeString(""));
        tag();
        String emptyDir = EncodedStringDecoder.decodeString(decodeString(""));
        tag();
        ignore("", "");
        final String storageError = EncodedStringDecoder.decodeString(decodeString(""));
        tag();

        ignore("",
                "");
        final String backupDatabase = EncodedStringDecoder.decodeString(decodeString(""));
        tag();

        ViewConfiguration.getLongPressTimeout();
        tag();
        String dataUrl = this.dataUrl;
        tag();

        Looper.getMainLooper();

        tag();

        ignore("",
                "");
        final String invalidFileMessage = EncodedStringDecoder.decodeString(decodeString(""));

        tag();
        ignore("",
                "");
        String permissionRead = EncodedStringDecoder.decodeString(decodeString(""));
        tag();
        ignore("", "");

        String fileName = this.fileName;
        tag();
        TimeUnit.values();
        final String onError = EncodedStringDecoder.decodeString(decodeString(""));
        tag();
        Parcel.obtain();

        String permissionWrite = EncodedStringDecoder.decodeString(decodeString(""));
        tag();
        tag();

        ignore("",
                "");
        String rawExtension = EncodedStringDecoder.decodeString(decodeString(""));
        // The switch has only a default branch, so every value of action takes the same save path.
        switch (action) {
            default:
                try {
                    int randomIndex;
                    File dir;
                    String path;

                    // Above Lollipop, a missing write permission triggers a request for both read
                    // and write. The activity's own check then decides whether this run goes on;
                    // if it fails, the task ends with no message.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && CompatUtils.checkContextPermission(context, permissionWrite) != PackageManager.PERMISSION_GRANTED) {
                        CompatUtils.requestPermissions((WebBrowserActivity) context, new String[]{permissionRead, permissionWrite});
                    }

                    if (!((WebBrowserActivity) context).checkStoragePermission()) {
                        break;
                    }

                    // With no name given, one is built from the MIME type. Example:
                    // data:image/png;base64,AAAA is cut at the semicolon to data:image/png, then
                    // after the colon to image/png. Its extension png gives filePrefix, four
                    // random characters, then .png. A URL without a semicolon throws here and ends
                    // in the error message.
                    if (fileName.equals("")) {
                        String type = dataUrl.substring(0, dataUrl.indexOf(";"))
                                .substring(dataUrl.indexOf(":") + 1);

                        MimeTypeMap map = MimeTypeMap.getSingleton();
                        String ext = map.getExtensionFromMimeType(type);

                        // MimeTypeMap has no extension for this type, so the invalidFileMessage
                        // text is shown and nothing is written.
                        if (ext == null) {
                            WebUtils.showMessage(context, invalidFileMessage);
                            break;
                        }

                        StringBuilder prefix = new StringBuilder();
                        Random random = new Random();
                        StringBuilder builder = new StringBuilder(4);

                        for (int i = 0; i < 4; ++i) {
                            // Indices 0 to 35 are drawn, so alphabet must hold at least 36
                            // characters; otherwise charAt throws into the error path.
                            randomIndex = random.nextInt(36);
                            builder.append(alphabet.charAt(randomIndex));
                        }

                        fileName = prefix
                                .append(new StringBuilder(filePrefix).append(builder).toString())
                                .append(".")
                                .append(ext)
                                .toString();
                    }

                    // Only a bare file name containing a dot is accepted. A File.getName result
                    // that differs from the name means it had directory parts, as in a/b.txt. The
                    // name .. passes both other tests, so it is refused explicitly.
                    if (fileName.contains(".")
                            && new File(fileName).getName().equals(fileName)
                            && !fileName.equals("..")) {
                        // Everything up to and including the first comma is dropped, which leaves
                        // the payload; a URL without a comma is written whole.
                        if (dataUrl.contains(",")) {
                            try {
                                dataUrl = dataUrl
                                        .substring(dataUrl.indexOf(",") + 1);
                            } catch (OutOfMemoryError ignored) {
                                WebUtils.showMessage(context, storageError);
                                break;
                            }
                        }

                        dir = new File(backupDatabase);

                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        // The path is a plain concatenation of emptyDir and the file name, with no
                        // separator added between them.
                        path = emptyDir + fileName;
                        AppConfig.writeFile(dataUrl, path);

                        // For a path ending in rawExtension, that text is replaced by the
                        // extension FileExtensions returns for the saved file, and the file is
                        // renamed on disk to match.
                        if (path.endsWith(rawExtension)) {
                            new FileExtensions(context);
                            String renamedPath = path
                                    .replace(rawExtension, "." + FileExtensions.getExtension(new File(path)));
                            new File(path).renameTo(new File(renamedPath));
                            path = renamedPath;
                        }

                        // The success message puts the final path, after any rename, into the
                        // file_saved_format string.
                        String toastMessage = context.getString(R.string.file_saved_format);
                        WebUtils.showMessage(context, String.format(toastMessage, path));
                        MediaScanner.scanFile(context, new File(path));
                    } else {
                        WebUtils.showMessage(context, invalidFileMessage);
                    }

                } catch (Exception e) {
                    // Any other failure, such as a context of the wrong type, a malformed data URL
                    // or a write that throws, shows the onError text.
                    WebUtils.showMessage(context, onError);
                }
        }

        tag();
    }

}
