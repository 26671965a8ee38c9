/*
 * Shows a title-less yes/no exit question over the given activity. Both buttons lead to the
 * dialog's own onClick, which always closes the dialog and finishes the activity only for the yes
 * button.
 */
package com.app.ringtonesnew.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.ringtonesnew.R;
import com.app.ringtonesnew.helpers.UIApplication;

/**
 * Asks whether to leave the app: yes finishes the activity, no only closes the dialog.
 */
public class ExitDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so that onCreate can load the typeface and onClick can finish this activity.
     */
    private Activity activity;

    public ExitDialog(Activity a) {
        super(a);
        activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exit_dialog);

        ((TextView) findViewById(R.id.exitQuestion)).setTypeface(UIApplication.getTypeface(activity, 2));
        findViewById(R.id.exitYes).setOnClickListener(this);
        findViewById(R.id.exitNo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closing comes first, so the dialog goes away whichever button was pressed.
        dismiss();
        if (v.getId() == R.id.exitYes)
            activity.finish();
    }
}
