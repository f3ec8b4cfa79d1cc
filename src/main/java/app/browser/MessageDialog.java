/*
 * Shows a custom dialog with a title, a message and two buttons, and a static helper shows a plain
 * one-button alert. Callers set the public title, message, button texts and listeners before
 * show(), because onCreate reads the texts once when it builds the content view from an inflated
 * layout. Width comes from a dimension resource and height is wrap-content, set on both the window
 * and the content view. show() does nothing when its activity is finishing or destroyed, and
 * dismiss() discards any exception.
 */
package app.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import nx81.yhaj.R;

public final class MessageDialog extends Dialog {
    public final Context context;
    public int width;
    /**
     * 300 is only the starting value. Both constructors overwrite it with WRAP_CONTENT unless
     * setup throws first.
     */
    public int height = 300;
    public CharSequence message;
    public String title;
    public String negativeText;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;

    /**
     * This constructor makes the dialog modal: neither a touch outside nor the back key closes it.
     */
    public MessageDialog(Context context) {
        super(context, R.style.drn9);

        this.context = context;
        try {
            context.getResources();
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            int dialogWidth = context.getResources().getDimensionPixelSize(R.dimen.nb8s);
            int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            width = dialogWidth;
            height = dialogHeight;
            lp.width = dialogWidth;
            lp.height = dialogHeight;
            window.setAttributes(lp);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } catch (Exception ex) {
            MessageDialog.showAlert(context, ex.getLocalizedMessage());
        }
    }

    /**
     * The int argument is not read. This variant differs only in letting an outside touch or the
     * back key cancel the dialog.
     */
    public MessageDialog(Context context, int i) {
        super(context, R.style.drn9);

        this.context = context;
        try {
            context.getResources();
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            int dialogWidth = context.getResources().getDimensionPixelSize(R.dimen.nb8s);
            int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            width = dialogWidth;
            height = dialogHeight;
            lp.width = dialogWidth;
            lp.height = dialogHeight;
            window.setAttributes(lp);
            setCanceledOnTouchOutside(true);
            setCancelable(true);
        } catch (Exception ex) {
            MessageDialog.showAlert(context, ex.getLocalizedMessage());
        }
    }

    @Override
    public void dismiss() {
        // Any exception from the framework while dismissing is discarded, so callers need no
        // guard.
        try {
            super.dismiss();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View view = View.inflate(context, R.layout.x2bg, null);
        TextView positiveButton = view.findViewById(R.id.sw9v);
        TextView messageView = view.findViewById(R.id.wsl4);
        TextView negativeButton = view.findViewById(R.id.ip5r);
        TextView titleView = view.findViewById(R.id.o8s1);
        // The title goes through Html.fromHtml so markup in it renders. The message is shown as
        // given.
        titleView.setText(Html.fromHtml(title));
        messageView.setText(message);
        // The positive button gets index 0 and the negative button index 1, which tells the shared
        // listener class which button was pressed.
        positiveButton.setOnClickListener(new DialogButtonListener(this, 0));
        negativeButton.setOnClickListener(new DialogButtonListener(this, 1));
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);
        // The width and height computed in the constructor also size the content view.
        addContentView(view, new ViewGroup.LayoutParams(width, height));
    }

    @Override
    public void show() {
        Activity activity = (Activity) context;

        // Showing a dialog whose activity is finishing or destroyed would fail with a bad window
        // token, so it returns without showing.
        if ((activity != null)
                && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }

        super.show();
    }

    public static void showAlert(Context context, String body) {
        // A null context shows nothing and throws nothing.
        if (context == null) {
            return;
        }

        AlertDialog.Builder builder = (new AlertDialog.Builder(context))
                .setTitle(context.getString(R.string.e8nn))
                .setMessage(body)
                .setIcon(R.drawable.yuoy)
                .setPositiveButton(context.getString(R.string.lv8j), new DismissListener());

        android.app.AlertDialog alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        // An activity's own window hosts the dialog. Any other context needs the system alert
        // window type, which lets the dialog appear above other windows.
        if (!(context instanceof Activity)) {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // The alert can be closed by a touch outside it or by its single button.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }
}
