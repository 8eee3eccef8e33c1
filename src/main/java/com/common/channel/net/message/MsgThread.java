package com.common.channel.net.message;

import android.util.Pair;

import com.common.channel.net.callback.SendCallback;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A single thread drains queued sends in FIFO order. handle runs while mLock is held, so produce
 * and notifyConsume block until it returns.
 */
public class MsgThread extends Thread {

    private final Object mLock = new Object();

    private final Queue<Pair<byte[], SendCallback>> mMsgQueue =  new LinkedBlockingQueue<>();

    private boolean mKeepAlive = true;
    private boolean mIsStarted = false;
    private Consumer mConsumer;
    private boolean mNeedConsume = true;

    public MsgThread(String name) {
        super("thread-msg-queque-" + name);
    }

    public void setConsumer(Consumer consumer) {
        this.mConsumer = consumer;
    }

    public void notifyConsume(boolean needConsume) {
        synchronized (mLock) {
            this.mNeedConsume = needConsume;
            mLock.notifyAll();
        }
    }

    @Override
    public void run() {
        super.run();

        synchronized (mLock) {

            while (mKeepAlive) {

                // Waits when paused or empty. Any wakeup (a message, resume, pause, shutdown or a
                // spurious return) goes back to check again, so nothing is taken while paused.
                if (mNeedConsume == false || mMsgQueue.size() <= 0) {
                    try {
                        // An interrupt is only logged. Only mKeepAlive ends the loop.
                        mLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                Pair<byte[], SendCallback> msg = mMsgQueue.poll();
                if (null != msg && mConsumer != null) {
                    mConsumer.handle(msg.first, msg.second);
                }
            }
        }
    }

    /**
     * 生产
     * @param msg
     */
    public void produce(Pair<byte[], SendCallback> msg) {
        synchronized (mLock) {

            boolean ret = mMsgQueue.offer(msg);
            // No wakeup while paused. notifyConsume(true) wakes the loop later to drain what
            // queued up.
            if (ret && mNeedConsume) {
                // 启动通知
                mLock.notifyAll();
            }
        }
    }

    /**
     *
     */
    public synchronized void born() {

        // A Thread can be started only once, so repeat calls, and calls after shutdown, are
        // ignored.
        if (!mIsStarted && mKeepAlive) {
            start();
            mIsStarted = true;
        }
    }

    /**
     *
     */
    public synchronized void shutdown() {
        mIsStarted = false;
        synchronized (mLock) {
            // A message being handled is finished; the loop then exits and queued messages are
            // not handled.
            if (mKeepAlive) {
                mKeepAlive = false;
                // 关闭服务
                mLock.notifyAll();
            }
        }
    }

    /**
     * 消耗者
     */
    public interface Consumer {

        void handle(byte[] msg, SendCallback callback);
    }

}
