/*
 * Single callback that reports completion with a message string.
 */
package com.jalmeren.volute.inter;

public interface OnHandleListener {
    void onComplete(String msg);
}
