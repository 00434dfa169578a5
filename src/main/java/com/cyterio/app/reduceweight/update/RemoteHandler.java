/*
 * Runs a version check as a Runnable: a subclass fetches the raw response in request, the
 * VersionParser turns it into a Version, and the Callback receives the result.
 */
package com.cyterio.app.reduceweight.update;

import java.io.IOException;

/**
 * 自定义处理器，用于制定自己的请求业务
 */
public abstract class RemoteHandler implements Runnable {

    private String url;
    private VersionParser parser;
    private Callback callback;

    /**
     * Must be called before run, because run uses all three values and calls the callback outside
     * the try block.
     */
    final void setOptions(String url, VersionParser parser, Callback callback) {
        this.url = url;
        this.parser = parser;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Version version = null;
        try {
            String response = this.request(url);
            version = parser.onParse(response);
        } catch (Exception e) {
            // 请求或解析失败时回调null
        }
        // Reached even when request or parsing threw, so the callback then receives null.
        callback.onVersion(version);
    }

    /**
     *  数据请求，子类实现，线程无关
     * @return 请求得到的数据
     * @throws IOException
     */
    public abstract String request(String url) throws IOException;

}
