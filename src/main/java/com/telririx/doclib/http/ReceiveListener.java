package com.telririx.doclib.http;

import retrofit2.Response;

/**
 * Callbacks of a request, on the main thread; type is the style the request was sent with.
 */
public interface ReceiveListener {

    /**
     * Error statuses arrive here too. Their body is null.
     */
    void onSuccess(Response response, int type);

    void onFailure(String error, int type);
}
