/* Stand-in for Firebase Auth's FirebaseAuth (firebase-auth is not served): a phone credential signs in
   when its code is the one PhoneAuthProvider sent for its verification id. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<AuthResult>();
        PhoneAuthCredential phone = (PhoneAuthCredential) credential;
        String sent = PhoneAuthProvider.sentCodes.get(phone.verificationId);
        if (sent != null && sent.equals(phone.code)) {
            source.setResult(new AuthResult() {
            });
        } else {
            source.setException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
        }
        return source.getTask();
    }
}
