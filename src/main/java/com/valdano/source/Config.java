package com.valdano.source;

/* Defining Gcm IDs for broadcasting message  */
public interface Config {

    static final String MESSAGE_KEY = "message";

    static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
}
