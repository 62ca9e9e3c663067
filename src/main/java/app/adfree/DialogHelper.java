/*
 * Builds and shows three kinds of AlertDialog from an Activity: one with a title and a custom
 * view, one with a title and a formatted message, and one showing an inflated layout whose text
 * view cancels it when clicked. Each cancel listener and button listener is a lambda that calls a
 * static forwarding method, which runs the given callback or DialogButton.onClick and ignores the
 * DialogInterface. The custom and message dialogs are shown first and then passed to
 * adjustDialogWidth. That method caps their width using two dimension resources and the screen
 * width.
 */
package app.adfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DialogHelper {
    /**
     * Shared instance, needed because showViewDialog is the only non-static method.
     */
    public static final DialogHelper INSTANCE;

    static {
        INSTANCE = new DialogHelper();
    }

    /**
     * Reads a preferred width and a side margin from dimension resources and caps the width at
     * screen width minus two margins. For example, with a screen of 1080, a margin of 32 and a
     * preferred 1200, the width becomes 1016; a preferred 800 stays 800. Height always wraps
     * content.
     */
    public static final void adjustDialogWidth(Context context, Dialog dialog) {
        int dialogWidth = context.getResources()
                .getDimensionPixelSize(2131165329);
        int horizontalMargin = context.getResources()
                .getDimensionPixelSize(2131165330);
        // Keep the dialog narrower than the screen minus a margin on each side
        int width = AppUtils.getScreenWidth(context) - (horizontalMargin << 1);
        if (dialogWidth > width) {
            dialogWidth = width;
        }
        Window window = dialog.getWindow();
        // A dialog without a window cannot be resized, so it is left at its default size.
        if (window == null) {
            return;
        }
        window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Runs when the view dialog is cancelled, including by dismissDialog.
     */
    public static final void onCancelFromDialog(Function0<Unit> onCancel, DialogInterface dialogInterface) {
        onCancel.invoke();
    }

    /**
     * Button listeners receive the interface and button index but only forward to the
     * DialogButton.
     */
    public static final void onPositiveClicked(DialogButton positiveButton, DialogInterface dialogInterface, int which) {
        positiveButton.onClick();
    }

    public static final void onNegativeClicked(DialogButton negativeButton, DialogInterface dialogInterface, int which) {
        negativeButton.onClick();
    }

    public static final void onCancelForCustomDialog(Function0<Unit> onCancel, DialogInterface dialogInterface) {
        onCancel.invoke();
    }

    /**
     * The positive button is required because its text is read without a null check; the negative
     * button is optional. onCancel runs only when the dialog is cancelled, not when a button is
     * clicked.
     */
    public static final void showCustomDialog(Activity activity, int title, View view, DialogButton positiveButton,
            DialogButton negativeButton, Function0<Unit> onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setView(view);
        builder.setOnCancelListener(dialogInterface -> onCancelForCustomDialog(onCancel, dialogInterface));
        builder.setPositiveButton(positiveButton.getText(),
                (dialogInterface, which) -> onPositiveClicked(positiveButton, dialogInterface, which));
        // Without a negative DialogButton the dialog shows only the positive button.
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton.getText(),
                    (dialogInterface, which) -> onNegativeClicked(negativeButton, dialogInterface, which));
        }
        // show() creates and displays the dialog, so its window exists when the width is adjusted
        // next.
        AlertDialog dialog = builder.show();
        adjustDialogWidth(activity, dialog);
    }

    public static final void onCancelForMessageDialog(Function0<Unit> onCancel, DialogInterface dialogInterface) {
        onCancel.invoke();
    }

    public static final void onPositiveMessageClicked(DialogButton positiveButton, DialogInterface dialogInterface,
            int which) {
        positiveButton.onClick();
    }

    public static final void onNegativeMessageClicked(DialogButton negativeButton, DialogInterface dialogInterface,
            int which) {
        negativeButton.onClick();
    }

    /**
     * Unlike showCustomDialog, both buttons are required here, because both texts are read
     * directly.
     */
    public static final void showMessageDialog(Activity activity, int title, int message, Object[] messageArguments,
            DialogButton positiveButton, DialogButton negativeButton, Function0<Unit> onCancel) {
        String string;
        // A null argument array means the message resource is used as is; otherwise its format
        // placeholders are filled, e.g. a text "%1$d items" with {3} gives "3 items".
        if (messageArguments != null) {
            string = activity.getString(message, Arrays.copyOf(messageArguments, messageArguments.length));
        } else {
            string = activity.getString(message);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(string);
        builder.setOnCancelListener(dialogInterface -> onCancelForMessageDialog(onCancel, dialogInterface));
        builder.setPositiveButton(positiveButton.getText(),
                (dialogInterface, which) -> onPositiveMessageClicked(positiveButton, dialogInterface, which));
        builder.setNegativeButton(negativeButton.getText(),
                (dialogInterface, which) -> onNegativeMessageClicked(negativeButton, dialogInterface, which));
        AlertDialog dialog = builder.show();
        adjustDialogWidth(activity, dialog);
    }

    /**
     * Inflated without a parent, so the view gets its layout parameters from the dialog. This
     * dialog has no title and no buttons, and its width is not adjusted.
     */
    public final void showViewDialog(Activity activity, Function0<Unit> onCancel) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View view = layoutInflater.inflate(2131492921, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setOnCancelListener(dialogInterface -> onCancelFromDialog(onCancel, dialogInterface));
        // The click listener is attached after show() because it needs the created dialog to
        // cancel.
        AlertDialog dialog = builder.show();
        ((TextView) view.findViewById(2131296525)).setOnClickListener(clicked -> dismissDialog(dialog, clicked));
    }

    /**
     * Uses cancel() rather than dismiss(), so the cancel listener set in showViewDialog fires and
     * onCancel runs. The clicked view is ignored.
     */
    public static final void dismissDialog(AlertDialog dialog, View view) {
        dialog.cancel();
    }
}
