/*
 * Opens or closes the dialog shown after a file is saved. The TaskRunner it holds carries the
 * saved File in its first slot and the Context to start from in its second slot. The kind is fixed
 * when the listener is made, not read from the pressed button.
 */
package actions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

import app.task.TaskRunner;

/** The "file saved" dialog's buttons: 1 opens the saved file, 0 closes the dialog. */
public final class DialogListener implements DialogInterface.OnClickListener {
    public final TaskRunner task;
    public final int kind;

    public DialogListener(TaskRunner task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            // Only kind 1 reads the task's slots, so a kind 0 listener works with any task
            // contents.
            File file = (File) task.first;
            String name = file.getName();
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            // FLAG_ACTIVITY_NEW_TASK lets the second slot be any Context, not only an Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Context) task.second).startActivity(intent);
        }
        // Runs for every kind, so the dialog also closes after the file has been handed to a
        // viewer.
        dialog.dismiss();
    }
}
