/*
 * Progress dialog that inflates its own layout and shows its message in its own TextView.
 * setMessage may run before or after onCreate: it keeps the text in msg, and onCreate copies msg
 * into the view once the view exists.
 */
package com.teldatra.flowplus.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.jalvovia.flowplus.R;

public class CustomeProgressDialog extends ProgressDialog {

    private TextView tvMsg;
    private String msg = "";
    private Context mContent;

    public CustomeProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        mContent = context;

    }

    public CustomeProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_customprogress);
        tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
        // Applies text given to setMessage before the dialog was first created.
        tvMsg.setText(msg);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setMessage(CharSequence message) {
        msg = message.toString();
        // tvMsg is null until onCreate runs, so before then the text is only stored in msg and
        // shown later.
        if (tvMsg != null) {
            tvMsg.setText(msg);
        }
    }

    public void setCanceledOnTouch(boolean b) {
        this.setCanceledOnTouchOutside(b);
    }
}
