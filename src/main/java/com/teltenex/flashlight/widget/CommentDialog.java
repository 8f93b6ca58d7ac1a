/*
 * Modal prompt with a positive and a negative button that forwards each click to the
 * CommentDialogListener passed in. onCreate inflates the layout, sizes the window to 80% of the
 * screen width and wires both buttons to onClick, which switches on the view id.
 */
package com.teltenex.flashlight.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.primor.amtzeco.R;

public class CommentDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private CommentDialogListener commentDialogListener;

    /**
     * The listener must be non-null, since onClick calls it without a check.
     */
    public CommentDialog(@NonNull Context context, @StyleRes int themeResId, CommentDialogListener commentDialogListener) {
        super(context, themeResId);
        this.context = context;
        this.commentDialogListener = commentDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_comment, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Width is 80% of the display width in pixels; the height keeps the window's existing
            // value.
            lp.width = (int) (metrics.widthPixels * 0.8);
            dialogWindow.setAttributes(lp);
        }
        // Back presses and outside taps don't close the dialog, and onClick itself does not
        // dismiss it either.
        setCancelable(false);
        View commentPositive = view.findViewById(R.id.comment_dialog_positive);
        View commentNegative = view.findViewById(R.id.comment_dialog_negative);
        commentPositive.setOnClickListener(this);
        commentNegative.setOnClickListener(this);
    }

    /**
     * Any other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_dialog_positive:
                commentDialogListener.commentPositiveClick();
                break;
            case R.id.comment_dialog_negative:
                commentDialogListener.commentNegativeClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void create() {
        super.create();
    }

    public interface CommentDialogListener {
        void commentPositiveClick();

        void commentNegativeClick();
    }
}
