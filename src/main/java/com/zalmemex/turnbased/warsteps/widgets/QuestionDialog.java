/*
 * Builds a question dialog as a DialogFragment from a chain of setters that store the message, an
 * optional top icon, button labels and click listeners in fields. onCreateDialog removes the title
 * bar, applies a rounded background and restores the saved fields, and onCreateView then reads
 * those fields to fill the inflated layout, so setters take effect only if called before the view
 * is built. onSaveInstanceState writes the same keys that onCreateDialog reads back, but the click
 * and dismiss listeners are not written to the bundle. Every button click ends in dismiss, which
 * in turn runs the dismiss listener.
 */
package com.zalmemex.turnbased.warsteps.widgets;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.widget.TextViewCompat;

import com.zalmemex.turnbased.warsteps.R;

public class QuestionDialog extends DialogFragment {
    /**
     * Bundle keys shared by onSaveInstanceState, which writes them, and onCreateDialog, which
     * reads them back.
     */
    private static final String STATE_MESSAGE_ID = "message_id";
    private static final String STATE_MESSAGE = "message";

    private static final String STATE_TEXT_POSITIVE_ID = "text_positive_id";
    private static final String STATE_TEXT_NEGATIVE_ID = "text_negative_id";
    private static final String STATE_TEXT_POSITIVE = "text_positive";
    private static final String STATE_TEXT_NEGATIVE = "text_negative";
    private static final String STATE_TOP_DRAWABLE_ID = "top_drawable_id";

    private static final String STATE_IS_CLOSE_VISIBLE = "is_close_visible";
    /**
     * Resource ids use 0 for unset, and a non-empty string field takes precedence over the
     * matching id when the view is built.
     */
    private int messageId = 0;
    private String messageText = null;

    private String positiveText = null;
    private String negativeText = null;
    private int textPositiveId = 0;
    private int textNegativeId = 0;
    private int topDrawableId = 0;
    private boolean isCloseVisible = false;


    /**
     * Invoked from onDismiss after any button, the close view or another dismissal closes the
     * dialog.
     */
    View.OnClickListener dismissListener;
    private View.OnClickListener negativeClickListener;
    private View.OnClickListener positiveClickListener;

    public static @NonNull
    QuestionDialog create() {
        return new QuestionDialog();
    }

    public int getLayoutId() {
        return R.layout.dialog_question;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // Window features must be requested before content is added, which is why this runs here
        // rather than in onCreateView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(R.drawable.rounded_dialog);
        // Restoring here works because DialogFragment creates the dialog before calling
        // onCreateView, so the fields are set when the view is filled.
        if (savedInstanceState != null) {
            isCloseVisible = savedInstanceState.getBoolean(STATE_IS_CLOSE_VISIBLE, false);
            messageId = savedInstanceState.getInt(STATE_MESSAGE_ID);
            messageText = savedInstanceState.getString(STATE_MESSAGE);
            textPositiveId = savedInstanceState.getInt(STATE_TEXT_POSITIVE_ID);
            textNegativeId = savedInstanceState.getInt(STATE_TEXT_NEGATIVE_ID);
            positiveText = savedInstanceState.getString(STATE_TEXT_POSITIVE);
            negativeText = savedInstanceState.getString(STATE_TEXT_NEGATIVE);
            topDrawableId = savedInstanceState.getInt(STATE_TOP_DRAWABLE_ID);
        }
        return dialog;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), null);
        View closeView = v.findViewById(R.id.close);
        // The close view stays GONE unless setCloseVisible(true) was called.
        closeView.setVisibility(isCloseVisible ? View.VISIBLE : View.GONE);
        closeView.setOnClickListener(l -> dismiss());

        TextView titleView = v.findViewById(R.id.title);
        // For example, setMessage("Quit?") sets messageId to 0 and shows the string, while
        // setMessage(id) nulls the string so the id is used.
        if (!TextUtils.isEmpty(messageText)) {
            titleView.setText(messageText);
        } else {
            titleView.setText(messageId);
        }

        if (topDrawableId != 0) {
            // The four ids are start, top, end and bottom, so the icon is drawn above the title
            // text; 0 leaves a side empty.
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(titleView, 0, topDrawableId, 0, 0);
        }

        Button okBtn = v.findViewById(R.id.ok);


        // A non-empty string wins, then a non-zero id, otherwise the button is hidden; the string
        // branch leaves visibility as the layout sets it.
        if (!TextUtils.isEmpty(positiveText)) {
            okBtn.setText(positiveText);
        } else if (textPositiveId != 0) {
            okBtn.setVisibility(View.VISIBLE);
            okBtn.setText(textPositiveId);
        } else {
            okBtn.setVisibility(View.GONE);
        }

        // The caller's listener runs first, then dismiss, so the dialog closes even without a
        // listener.
        okBtn.setOnClickListener(l -> {
            if (positiveClickListener != null) {
                positiveClickListener.onClick(l);
            }
            dismiss();
        });


        Button cancelBtn = v.findViewById(R.id.cancel);
        if (!TextUtils.isEmpty(negativeText)) {
            cancelBtn.setText(negativeText);

        } else if (textNegativeId != 0) {
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(textNegativeId);
        } else {
            cancelBtn.setVisibility(View.GONE);
        }

        // Same order as the positive button: the optional listener, then dismiss.
        cancelBtn.setOnClickListener(l -> {
            if (negativeClickListener != null) {
                negativeClickListener.onClick(l);
            }
            dismiss();
        });
        return v;
    }

    public QuestionDialog setDismissListener(View.OnClickListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            // The fragment's root view is passed as the click argument, since no button view is
            // involved here.
            dismissListener.onClick(getView());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only labels, ids and flags are stored, so a recreated dialog has null listeners and its
        // buttons simply dismiss.
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_IS_CLOSE_VISIBLE, isCloseVisible);
        outState.putInt(STATE_MESSAGE_ID, messageId);
        outState.putString(STATE_MESSAGE, messageText);
        outState.putInt(STATE_TEXT_POSITIVE_ID, textPositiveId);
        outState.putInt(STATE_TEXT_NEGATIVE_ID, textNegativeId);
        outState.putString(STATE_TEXT_POSITIVE, positiveText);
        outState.putString(STATE_TEXT_NEGATIVE, negativeText);
        outState.putInt(STATE_TOP_DRAWABLE_ID, topDrawableId);
    }

    public QuestionDialog setMessage(int messageResId, @DrawableRes int topIcon) {
        // Delegating clears any earlier string message so the id and icon are shown together.
        setMessage(messageResId);
        topDrawableId = topIcon;
        return this;
    }

    public QuestionDialog setMessage(@StringRes int messageResId) {
        messageId = messageResId;
        messageText = null;
        return this;
    }


    /**
     * Setting the id does not clear positiveText, so a non-empty string set earlier still takes
     * precedence.
     */
    public QuestionDialog setPositiveButton(@StringRes int messageResId, View.OnClickListener listener) {
        textPositiveId = messageResId;
        positiveClickListener = listener;
        return this;
    }

    public QuestionDialog setPositiveButton(String message, View.OnClickListener listener) {
        positiveText = message;
        positiveClickListener = listener;
        return this;
    }

    public QuestionDialog setNegativeButton(@StringRes int messageResId, View.OnClickListener listener) {
        textNegativeId = messageResId;
        negativeClickListener = listener;
        return this;
    }

    public QuestionDialog setNegativeButton(String message, View.OnClickListener listener) {
        negativeText = message;
        negativeClickListener = listener;
        return this;
    }

    /**
     * Zeroing the id keeps the string as the only message source; an empty string would fall back
     * to id 0.
     */
    public QuestionDialog setMessage(String messageResId) {
        messageText = messageResId;
        messageId = 0;
        return this;
    }

    public QuestionDialog setCloseVisible(boolean closeVisible) {
        isCloseVisible = closeVisible;
        return this;
    }

}
