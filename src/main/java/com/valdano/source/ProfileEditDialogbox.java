package com.valdano.source;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.google.android.material.textfield.TextInputEditText;

public class ProfileEditDialogbox extends Dialog implements View.OnClickListener {

    private Context _mContext;
    private TextInputEditText _userNameField;
    private TextInputEditText _emailField;
    private RelativeLayout _userNameManager;
    private RelativeLayout _emailManager;
    private RelativeLayout _cancelButton;
    private RelativeLayout _okButton;

    private User _user;

    public ProfileEditDialogbox(Context context, User obj) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.profile_edit_dialog_box);
        getWindow().setBackgroundDrawableResource(R.drawable.round_rect_shape1);

        _user = obj;
        _mContext = context;
        initializeComp();

    }

    private void initializeComp() {
        try {
            _userNameField = (TextInputEditText)findViewById(R.id.userNameField);
            _emailField = (TextInputEditText)findViewById(R.id.emailField);

            _userNameManager = (RelativeLayout) findViewById(R.id.userNameManager);
            _userNameManager.setOnClickListener(this);
            _emailManager = (RelativeLayout) findViewById(R.id.emailManager);
            _emailManager.setOnClickListener(this);

            _cancelButton = (RelativeLayout) findViewById(R.id.cancelButton);
            _cancelButton.setOnClickListener(this);
            _okButton = (RelativeLayout) findViewById(R.id.okButton);
            _okButton.setOnClickListener(this);
            setInfo();

        }  catch (Exception e) {
            System.out.println("Exception: " + e + " ::ProfileEditDialogbox::initializeComp");
        }

    }

    private void setInfo() {
        try {
            _userNameField.setText(_user.getName());
            _emailField.setText(_user.getEmail());

        } catch (Exception ex) {
            System.out.println("Exception: " + ex + " ::ProfileEditDialogbox::initializeComp");
        }

        this.dismiss();
    }

    private void showDialog1(String _mess) {
        AlertDialog alertDialog = new AlertDialog.Builder(_mContext)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        alertDialog.setTitle("Warning");
        alertDialog.setIcon(R.drawable.ic_launcher);
        alertDialog.setMessage(_mess);
        alertDialog.show();
    }

    private void doneAction() {
        try {

            Utilties.hideKeyboard(getContext(),_userNameField);

            String _userStr =  _userNameField.getEditableText().toString().trim();
            if (_userStr.length() == 0) {
                _userNameField.requestFocus();
                showDialog1("Please enter name.");
                return;
            }

            String _emailStr =  _emailField.getEditableText().toString().trim();
            if (_emailStr.length() == 0) {
                _emailField.requestFocus();
                showDialog1("Please enter email.");
                return;

            }

            ((ProfileScreen)_mContext).updateInfo(_userStr, _emailStr);
            this.dismiss();

        } catch (Exception e) { }
        this.dismiss();

    }

    @Override
    public void onClick(View v) {
        try {

            if (v == _userNameManager) {
                _userNameField.requestFocus();
                Utilties.showKeyboard(getContext(), _userNameField);
            } else if (v == _emailManager) {
                _emailField.requestFocus();
                Utilties.showKeyboard(getContext(), _emailField);
            } else if (v == _cancelButton) {
                this.dismiss();
            } else if (v == _okButton) {
                doneAction();
            }

        } catch (Exception e) { }
    }
}
