/*
 * Turns an asynchronous request into the blocking request that RemoteHandler expects. The
 * subclass's three-argument request writes the response into a shared buffer and counts down a
 * latch, while the calling thread waits on that latch before returning the buffer's text.
 */
package com.cyterio.app.reduceweight.update;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 异步请求处理器，等待异步请求完成后返回结果
 */
public abstract class SyncRemoteHandler extends RemoteHandler {

    @Override
    public final String request(String url) throws IOException {
        final StringBuilder buff = new StringBuilder();
        // 获取锁
        final Lock lock = new ReentrantLock();
        lock.lock();
        // 多线程计数器
        final CountDownLatch latch = new CountDownLatch(1);
        // The subclass must call latch.countDown() once it has filled the buffer, or this thread
        // waits forever; on interruption, the text buffered so far is returned.
        try {
            // 让线程计数器来控制并发操作
            request(url, buff, latch);
            // 计数器已经是0无需阻塞，否则阻塞线程, 等待完成
            latch.await();
        } catch (InterruptedException ex) {
        } finally {
            lock.unlock();
        }
        return buff.toString();
    }

    /**
     * @param url
     * @param buff
     * @param latch
     */

    public abstract void request(String url, StringBuilder buff, CountDownLatch latch);

}
