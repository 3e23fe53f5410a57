package com.valdano.source;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ForgotPasswordScreen extends AppCompatActivity implements View.OnClickListener
{
    private EditText emailField;
    private Button submitButton;

    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.forgot_password_screen);
        overridePendingTransition(R.anim.anim_in1, R.anim.anim_out1);

        emailField = (EditText)findViewById(R.id.emailField);
        submitButton = (Button)findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
    }

    private void sendEmail()
    {
        try
        {
            Utilties.hideKeyboard(this, emailField);
            String email = emailField.getText().toString().trim();

            if(!Utilties.isValidEmail(email))
            {
                showDialog1("Please enter valid email address");
                emailField.requestFocus();
                return;
            }

            ProgressDialog statusScreen = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            statusScreen.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            statusScreen.setMessage("Please wait...");
            statusScreen.setCancelable(true);
            statusScreen.show();

            sendRequestForPassword(statusScreen, email);
        }
        catch(Exception e)
        {
            System.out.println("Exception: "+e+" ::ForgotPasswordScreen::sendEmail");
        }
    }

    private void sendRequestForPassword(final ProgressDialog pDiog, final String email)
    {
        HTTPThread httpThread = new HTTPThread()
        {
            public void run()
            {
                try
                {
                    byte[] data = HTTPClient.getViaHttpConnection(Constants.URL_FORGOT_PASSWORD + "&email=" + URLEncoder.encode(email, "UTF-8"), this);
                    closeStatusScreen(pDiog);

                    if(data != null)
                    {
                        JSONObject jsonObj = new JSONObject(new String(data));
                        showDialog(jsonObj.getString("message"));
                    }
                    else
                    {
                        showDialog(Constants.CONNECTION_ERROR);
                    }
                }
                catch(Exception e)
                {
                    closeStatusScreen(pDiog);
                    System.out.println("Exception: "+e+" ::ForgotPasswordScreen::sendRequestForPassword");
                }
            }
        };

        httpThread.setTag(this);
        Utilties.queueThread(httpThread);
    }

    private void closeStatusScreen(final ProgressDialog pDiog)
    {
        runOnUiThread(new Thread()
        {
            public void run()
            {
                if(pDiog != null)
                {
                    pDiog.dismiss();
                }
            }
        });
    }

    private void showDialog(final String msg)
    {
        runOnUiThread(new Thread()
        {
            public void run()
            {
                showDialog1(msg);
            }
        });
    }

    private void showDialog1(String msg)
    {
        try
        {
            AlertDialog alert = new AlertDialog.Builder(this)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    }).create();

            alert.setMessage(msg);
            alert.show();
        }
        catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v)
    {
        if(v == submitButton)
        {
            sendEmail();
        }
    }

    @Override
    public void finish()
    {
        Utilties.hideKeyboard(this, emailField);
        Utilties.cancelAllThreadsImageRequests(this);
        super.finish();
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }
}
