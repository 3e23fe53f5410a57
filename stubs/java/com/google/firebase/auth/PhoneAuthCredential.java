/* Stand-in for Firebase Auth's PhoneAuthCredential (firebase-auth is not served): a verification id
   and the code the user typed for it. */
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {

    final String verificationId;
    final String code;

    PhoneAuthCredential(String verificationId, String code) {
        this.verificationId = verificationId;
        this.code = code;
    }
}
