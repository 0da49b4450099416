/*
 * Inflates the guest entry layout into itself and exposes its inputs and buttons, so the owning
 * screen wires the clicks and reads the text. setDialogType switches between a single code field
 * and a user/password pair, sets the matching warning text, and shows that warning only when
 * asked. isPinCode reports the last mode so the caller knows which fields to read.
 */
package com.tordanor.android.mobile.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordanor.android.mobile.R;

/**
 * The guest screen's entry dialog: a link code, or a user name and password, with a warning after
 * a wrong try.
 */
public class GuestDialog extends FrameLayout {
    private final EditText editTextCode;
    private final EditText editTextUsr;
    private final EditText editTextPsw;
    private final TextView warning;
    private final View dialogCloseBtn;
    private final View dialogLoginBtn;
    /**
     * isPinCode returns false until setDialogType is first called.
     */
    private boolean pinCode;

    public GuestDialog(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.mob_guest_dialog, this);
        editTextCode = (EditText) findViewById(R.id.guest_dialog_code);
        editTextUsr = (EditText) findViewById(R.id.guest_dialog_usr);
        editTextPsw = (EditText) findViewById(R.id.guest_dialog_psw);
        warning = (TextView) findViewById(R.id.guest_dialog_warning);
        dialogCloseBtn = findViewById(R.id.guest_dialog_close);
        dialogLoginBtn = findViewById(R.id.guest_dialog_login);
    }

    public void setDialogType(boolean pinCode, boolean showWarning) {
        this.pinCode = pinCode;
        editTextCode.setVisibility(pinCode ? VISIBLE : GONE);
        editTextUsr.setVisibility(pinCode ? GONE : VISIBLE);
        editTextPsw.setVisibility(pinCode ? GONE : VISIBLE);
        // The warning text is set in both modes but appears only when showWarning is true; for
        // example, setDialogType(true, false) shows just the code field and hides the wrong-code
        // text.
        warning.setText(pinCode ? R.string.mob_guest_wrong_code : R.string.error_wrong_username_password);
        warning.setVisibility(showWarning ? VISIBLE : GONE);
    }

    public boolean isPinCode() {
        return pinCode;
    }

    public View getDialogCloseBtn() {
        return dialogCloseBtn;
    }

    public View getDialogLoginBtn() {
        return dialogLoginBtn;
    }

    public EditText getEditTextCode() {
        return editTextCode;
    }

    public EditText getEditTextUsr() {
        return editTextUsr;
    }

    public EditText getEditTextPsw() {
        return editTextPsw;
    }
}
