/*
 * onProgress takes an int percent, while onComplete and onError each receive a FileInfo list and
 * one FileInfo.
 */
package com.jalmeren.volute.inter;

import com.jalmeren.volute.model.FileInfo;

import java.util.List;

public interface OnProgressListener {
    public void onProgress(int percent);

    public void onComplete(List<FileInfo> list, FileInfo info);

    public void onError(List<FileInfo> list, FileInfo info);
}
