/* Stand-in for Firebase Instance ID's result (Firebase cannot be had here): the device's push token. */
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
