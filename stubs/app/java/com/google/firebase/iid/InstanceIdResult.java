// Stand-in for the Firebase instance-id client (com.google.firebase.iid), which Maven Central does
// not serve: the device's push token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    /**
     * Firebase's InstanceIdResult also has getId; this stub has only the token.
     */
    String getToken();
}
