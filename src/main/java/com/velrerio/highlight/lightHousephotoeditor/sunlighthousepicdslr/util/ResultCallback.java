package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

/**
 * Reports the outcome of an operation without any result data.
 */
public interface ResultCallback {
    void onSuccess();
    void onFailure();
}
