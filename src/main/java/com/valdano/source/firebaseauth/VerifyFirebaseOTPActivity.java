package com.valdano.source.firebaseauth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.valdano.source.Constants;
import com.valdano.source.R;

import java.util.concurrent.TimeUnit;

public class VerifyFirebaseOTPActivity extends AppCompatActivity implements View.OnClickListener
{
    private EditText codeField;
    private Button verifyButton;
    private String phone;
    private String verificationId;

    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.verify_otp_screen);

        phone = getIntent().getStringExtra(Constants.key_phone);
        ((TextView)findViewById(R.id.phoneLabel)).setText(phone);
        codeField = (EditText)findViewById(R.id.codeField);
        verifyButton = (Button)findViewById(R.id.verifyButton);
        verifyButton.setOnClickListener(this);

        sendCode();
    }

    private void sendCode()
    {
        try
        {
            PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, this,
                    new PhoneAuthProvider.OnVerificationStateChangedCallbacks()
            {
                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential)
                {
                    signIn(credential);
                }

                @Override
                public void onVerificationFailed(FirebaseException e)
                {
                    codeField.setError("Verification failed. Please try again");
                }

                @Override
                public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token)
                {
                    verificationId = id;
                }
            });
        }
        catch(Exception e)
        {
            System.out.println("Exception: "+e+" ::VerifyFirebaseOTPActivity::sendCode");
        }
    }

    private void signIn(PhoneAuthCredential credential)
    {
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>()
        {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task)
            {
                if(task.isSuccessful())
                {
                    // LoginScreen's receiver reads the number from its own field and logs in
                    sendBroadcast(new Intent(Constants.MOVE_TO_HOME_BROADCASTE_RECEIVER_ACTION));
                    finish();
                }
                else
                {
                    codeField.setError("Invalid code");
                    codeField.requestFocus();
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            if(v == verifyButton)
            {
                String code = codeField.getText().toString().trim();
                if(code.length() == 0)
                {
                    codeField.setError("Enter code");
                    codeField.requestFocus();
                    return;
                }
                signIn(PhoneAuthProvider.getCredential(verificationId, code));
            }
        }
        catch(Exception e)
        {
            codeField.setError("Invalid code");
            System.out.println("Exception: "+e+" ::VerifyFirebaseOTPActivity::onClick");
        }
    }
}
