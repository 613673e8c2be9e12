/*
 * Makes blocking HTTP calls through one shared OkHttp client. get fetches a URL and returns its
 * body as text. uploadFile PUTs a local file and, on a 2xx reply, packs the file's SHA-1 and the
 * reply's ETag into an UploadCommitData for the commit step. Both methods apply the caller's
 * headers through addHeaders before executing.
 */
package com.telririx.doclib.wps.requset;

import com.telririx.doclib.utils.FileDocUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 云文档的直接请求（同步，须在子线程调用）
 */
public class WpsHttp {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * GET请求，返回内容
     *
     * @param url     地址
     * @param headers 请求头
     */
    public static String get(String url, Map<String, String> headers) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        addHeaders(builder, headers);
        try (Response response = client.newCall(builder.build()).execute()) {
            // string() reads the whole body into memory, and try-with-resources closes the
            // response on every path.
            return response.body() == null ? null : response.body().string();
        }
    }

    /**
     * PUT上传文件，失败时返回null
     *
     * @param url     上传地址
     * @param headers 上传要求的请求头
     * @param file    文件
     */
    public static UploadCommitData uploadFile(String url, Map<String, String> headers, File file) throws IOException {
        // The file goes in as the PUT body with no media type given.
        Request.Builder builder = new Request.Builder().url(url).put(RequestBody.create(null, file));
        addHeaders(builder, headers);
        try (Response response = client.newCall(builder.build()).execute()) {
            // isSuccessful covers codes 200 to 299; any other status returns null instead of
            // throwing, so callers must check for null.
            if (!response.isSuccessful())
                return null;
            UploadCommitData uploadCommitData = new UploadCommitData();
            // The hash comes from the local file after the upload finishes, so the file is read a
            // second time.
            uploadCommitData.fsha1 = FileDocUtils.getFileSHA1(file);
            uploadCommitData.etag = response.header("ETag");
            return uploadCommitData;
        }
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        // A null map adds nothing; header() replaces any value already set under the same name.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet())
                builder.header(entry.getKey(), entry.getValue());
        }
    }
}
