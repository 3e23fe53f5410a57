/*
 * A Thread that also carries an OkHttp Call and a Context tag, so code holding the thread can find
 * its request by the context it was tagged with.
 */
package com.valdano.source;

import android.content.Context;

import okhttp3.Call;

class HTTPThread extends Thread{
    private Call _httpCall;
    private Context _tagContext;
    /**
     * Changes only through setStatus, because starting the thread does not set it.
     */
    private boolean hasStarted = false;

    public HTTPThread(){
    }

    Call getHttpCallRequest() {

        return _httpCall;
    }

    void setHttpCallRequest(Call httpCall) {

        _httpCall = httpCall;
    }

    Context getTag() {

        return _tagContext;
    }

    void setTag(Context context) {

        _tagContext = context;
    }

    public boolean getStatus(){
        return hasStarted;
    }

    public void setStatus(boolean status){
        hasStarted = status;
    }
}
