// A stand-in for the Facebook Android SDK's DialogError (com.facebook.android.DialogError). The
// sign-in stand-in never raises it.
package com.facebook.android;

/**
 * Lacks the SDK's error code and failing URL.
 */
public class DialogError extends Throwable {
}
