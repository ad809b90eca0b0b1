/*
 * Collects dialog settings through chained setters and turns them into an AlertDialog only when
 * show is called. Each call to show builds and shows a new dialog from the current fields, so one
 * builder can show the same dialog again.
 */
package com.brarovan.android.customclass.dialog.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

// Builds and shows the app's message dialogs (title, message, up to two buttons, optional custom view).
public class MessageDialogBuilder {

    private final Context context;
    /**
     * Null by default; show skips a null or empty title or message, so neither appears until it is
     * set.
     */
    private String title = null;
    private String message = null;
    private boolean cancelable = true;
    private CharSequence positiveText = null;
    private CharSequence negativeText = null;
    private DialogInterface.OnClickListener positiveListener = null;
    private DialogInterface.OnClickListener negativeListener = null;
    private View customView = null;

    public MessageDialogBuilder(Context context) {
        this.context = context;
    }

    // An empty title shows no title bar.
    public MessageDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * The text is resolved from the resource at once. This method and setPositiveButtonText write
     * the same field, so the last call wins; the negative pair works the same way.
     */
    public MessageDialogBuilder setPositiveButtonRes(int textResId) {
        this.positiveText = context.getString(textResId);
        return this;
    }

    public MessageDialogBuilder setPositiveButtonText(String text) {
        this.positiveText = text;
        return this;
    }

    // A null listener just closes the dialog.
    public MessageDialogBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public MessageDialogBuilder setNegativeButtonRes(int textResId) {
        this.negativeText = context.getString(textResId);
        return this;
    }

    public MessageDialogBuilder setNegativeButtonText(String text) {
        this.negativeText = text;
        return this;
    }

    // A null listener just closes the dialog.
    public MessageDialogBuilder setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

    // Shown below the message.
    public MessageDialogBuilder setCustomView(View view) {
        this.customView = view;
        return this;
    }

    public AlertDialog show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        if (message != null && !message.isEmpty()) {
            builder.setMessage(message);
        }
        if (customView != null) {
            // A view can have only one parent, so the view is taken out of any previous parent,
            // such as a dialog shown earlier from this builder, before it is set.
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            builder.setView(customView);
        }
        // A button appears only when its text was set, and its listener may still be null.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        // Decides whether the back key can cancel the dialog.
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The dialog is returned already showing, so callers can dismiss it or reach its buttons.
        return dialog;
    }
}
