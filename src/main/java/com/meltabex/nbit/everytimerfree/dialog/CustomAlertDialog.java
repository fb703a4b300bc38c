/*
 * Builds an alert dialog with an icon, title, content and OK/Cancel buttons. The type passed to
 * the constructor picks the look: 0 shows Cancel, 1 and 2 hide it, and 1 uses the done icon while
 * 0 and 2 use the info icon. setTitle and setContent may be called before or after the dialog is
 * created, because values are stored and reapplied in onCreate. OK calls the registered listener,
 * or dismisses the dialog when none is set.
 */
package com.meltabex.nbit.everytimerfree.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltabex.nbit.everytimerfree.R;

public class CustomAlertDialog extends Dialog implements View.OnClickListener{

    /**
     * Receives the dialog itself so the handler can dismiss it or read its views.
     */
    public interface ButtonClickListener {
        public void onButtonClick(CustomAlertDialog dialog);
    }

    /**
     * These public views are null until onCreate has run.
     */
    public TextView titleView, contentView;
    public ImageView iconView;
    public Button okButton, cancelButton;
    private String title, content;
    private ButtonClickListener cancelListener, okListener;
    private int type; // 0: question alert, 1: completed alert, 2: info alert

    public CustomAlertDialog(Context context, int type) {
        super(context);
        // Touching outside does not cancel the dialog, though the back key still can, since Dialog
        // is cancelable by default.
        setCanceledOnTouchOutside(false);
        this.type = type;
    }

    /**
     * Before onCreate the view is null, so the value is only stored; onCreate applies it again. A
     * null value hides the view instead of clearing it.
     */
    public CustomAlertDialog setContent(String content) {
        this.content = content;

        if( content != null && contentView != null ) {
            contentView.setText(content);
        }else if( content == null && contentView != null ){
            contentView.setVisibility(View.GONE);
        }
        return this;
    }


    /**
     * Follows the same store-then-apply rule as setContent and returns this for chaining, e.g. new
     * CustomAlertDialog(ctx, 2).setTitle(t).setContent(c).
     */
    public CustomAlertDialog setTitle(String title) {
        this.title = title;

        if( title != null && titleView != null ) {
            titleView.setText(title);
        }else if( title == null && titleView != null ){
            titleView.setVisibility(View.GONE);
        }
        return this;
    }


    /**
     * Once a listener is set, OK no longer dismisses by itself; the listener must dismiss the
     * dialog if it should close.
     */
    public CustomAlertDialog setButtonClickListener(ButtonClickListener okListener) {
        this.okListener = okListener;
        return this;
    }

    @Override
    public void onClick(View v) {

        // One listener serves both buttons, so the view id tells them apart.
        if( v.getId() == R.id.btn_alert_ok)
        {
            if( okListener != null ) {
                okListener.onButtonClick(this);
            }else {
                dismiss();
            }
        } else if( v.getId() == R.id.btn_alert_cancel)
        {
            if( cancelListener != null ) {
                cancelListener.onButtonClick(this);
            }else {
                dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_alert);
        iconView = findViewById(R.id.alert_icon);
        contentView = findViewById(R.id.alert_content);
        titleView = findViewById(R.id.alert_title);
        okButton = findViewById(R.id.btn_alert_ok);
        cancelButton = findViewById(R.id.btn_alert_cancel);

        // A view keeps only one click listener, so setOnClickListener(this) below replaces this
        // one.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Any other type value leaves the layout's own icon and Cancel visibility in place.
        switch (type){
            case 0:
                iconView.setBackgroundResource(R.drawable.ic_info_outline_white_24dp);
                cancelButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                iconView.setBackgroundResource(R.drawable.ic_done_white);
                cancelButton.setVisibility(View.GONE);
                break;
            case 2:
                iconView.setBackgroundResource(R.drawable.ic_info_outline_white_24dp);
                cancelButton.setVisibility(View.GONE);
        }

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Reapplies values stored before the views existed, and hides a view whose value is null.
        setContent(content);
        setTitle(title);
    }
}
