package com.telririx.doclib.http;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a call in the background and hands its reply, or its failure, to the listener on the
 * main thread, with the style as the type.
 */
public class RequestPresenter<T> {

    private final ReceiveListener listener;

    /**
     * Every callback is posted to the main looper, so listeners may touch views whichever thread
     * Retrofit calls back on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RequestPresenter(ReceiveListener listener) {
        this.listener = listener;
    }

    /**
     * A Call can be enqueued only once. Send a fresh or cloned one each time.
     */
    public void sendParams(Call<T> call, final int style) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, final Response<T> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(response, style);
                    }
                });
            }

            @Override
            public void onFailure(Call<T> call, final Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A Throwable's message can be null, so error may be null.
                        listener.onFailure(t.getMessage(), style);
                    }
                });
            }
        });
    }
}
