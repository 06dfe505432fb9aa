// Stand-in for the EasyNDK bridge between the native game and Java. The native side is not
// here: messages to it are logged, and RecieveCppMessage is the entry it would call.
package com.easyndk.classes;

import android.util.Log;

import org.json.JSONObject;

public class AndroidNDKHelper {

    private static final String TAG = "AndroidNDKHelper";
    private static Object receiver;

    public static void SetNDKReciever(Object reciever) {
        receiver = reciever;
    }

    /** Hands a message to the native side; here it is logged. */
    public static void SendMessageWithParameters(String methodName, JSONObject params) {
        Log.d(TAG, methodName + " " + params);
    }

    /** What the native side calls: runs the receiver's public method of that name. */
    public static void RecieveCppMessage(String methodName, JSONObject params) {
        try {
            receiver.getClass().getMethod(methodName, JSONObject.class).invoke(receiver, params);
        } catch (Exception e) {
            Log.e(TAG, "calling " + methodName + " failed", e);
        }
    }
}
