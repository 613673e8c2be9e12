package com.telririx.doclib.listener;

/**
 * Retry request from a loading view whose load failed.
 */
public interface WifiListener {

    /**
     * LoadingView calls this on a tap after a failed load, once it already shows loading again.
     */
    void Refresh();
}
