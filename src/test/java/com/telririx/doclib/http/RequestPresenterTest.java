/*
 * Checks that RequestPresenter runs a Retrofit call and hands the outcome to its ReceiveListener
 * on the main looper, tagged with the style number given to sendParams. A local HttpServer on a
 * free port answers the user-quit path with a fixed JSON body; one test stops the server first so
 * that the call fails. The listener records the response or error, the style and its own thread in
 * fields. waitForCallback polls those fields while idling the main looper, because the callback is
 * posted there.
 */
package com.telririx.doclib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telririx.doclib.api.ApiAskService;
import com.telririx.doclib.bean.CommonBean;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class RequestPresenterTest {

    private HttpServer server;
    private Response<?> reply;
    private String error;
    /**
     * -1 means no callback has arrived yet. waitForCallback polls until a callback sets the style.
     */
    private int style = -1;
    private Thread thread;

    private final ReceiveListener listener = new ReceiveListener() {
        @Override
        public void onSuccess(Response response, int type) {
            reply = response;
            style = type;
            thread = Thread.currentThread();
        }

        @Override
        public void onFailure(String e, int type) {
            error = e;
            style = type;
            thread = Thread.currentThread();
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/auth/user/quit", exchange -> {
            byte[] body = "{\"stateCode\":0,\"msg\":\"已退出\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The exact body length is sent, so the reply has a fixed length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * GsonConverterFactory parses the JSON body into the call's result type, CommonBean here.
     */
    private ApiAskService api(int port) {
        return new Retrofit.Builder().baseUrl("http://127.0.0.1:" + port + "/")
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(ApiAskService.class);
    }

    private void waitForCallback() throws InterruptedException {
        // Up to 500 passes of 10 ms each, about five seconds. Each pass idles the main looper so
        // that a posted callback runs on the main thread.
        for (int i = 0; i < 500 && style == -1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void replyIsParsedAndHandedOnMainThreadWithItsStyle() throws Exception {
        new RequestPresenter<CommonBean>(listener).sendParams(api(server.getAddress().getPort()).userQuit(), 3);
        waitForCallback();

        assertEquals(3, style);
        // The callback ran on the main looper's thread, not on the thread that did the request.
        assertSame(Looper.getMainLooper().getThread(), thread);
        CommonBean body = (CommonBean) reply.body();
        assertEquals(0, body.getStateCode());
        assertEquals("已退出", body.getMsg());
    }

    @Test
    public void failureIsHandedOnMainThreadWithItsStyle() throws Exception {
        int port = server.getAddress().getPort();
        // The port is read first, then the server stops, so the call to that port fails and
        // onFailure fires.
        server.stop(0);
        new RequestPresenter<CommonBean>(listener).sendParams(api(port).userQuit(), 2);
        waitForCallback();

        assertEquals(2, style);
        assertSame(Looper.getMainLooper().getThread(), thread);
        // Only the presence of an error message is checked, not its text.
        assertNotNull(error);
    }
}
