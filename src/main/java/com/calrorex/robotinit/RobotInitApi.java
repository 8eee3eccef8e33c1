/*
 * Starts the speech and fall-climb subsystems on a thread pool and calls the stored listener after
 * both have answered. Each subsystem's callback sets its own AtomicBoolean on first arrival and
 * then calls tryToCallOnReady, which fires only when both are set. init must receive the listener,
 * since it is stored before the two start tasks are submitted. initCompleteBehavior is separate:
 * it runs the motor power-on sequence and plays a ready voice during it.
 */
package com.calrorex.robotinit;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.calrorex.commons.Priority;
import com.calrorex.mini.voice.VoiceListener;
import com.calrorex.mini.voice.VoicePool;
import com.calrorex.speech.SpeechApi;
import com.calrorex.speech.protos.Speech;
import com.calrorex.speech.receivers.InitResultReceiver;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import velrerix.com.standupsdk.StandUpApi;

/**
 * 初始化接口 语音，摔倒爬起子系统初始化
 */
public class RobotInitApi {

    private static final String TAG = "RobotInitApi";
    private InitCompleteListener initCompleteListener;
    private ExecutorService executorService;
    /**
     * These flags are set once and never cleared here, so they stay true for the life of the
     * singleton.
     */
    private AtomicBoolean speechReady = new AtomicBoolean(false);
    private AtomicBoolean fallClimbReady = new AtomicBoolean(false);

    private RobotInitApi(){
        // Each init call submits two tasks to this pool of five threads.
        executorService = Executors.newFixedThreadPool(5);
    }

    public static RobotInitApi get(){
        return RobotInitApiHolder.instance;
    }

    private static class RobotInitApiHolder{
        public static RobotInitApi instance = new RobotInitApi();
    }

    public void init(InitCompleteListener listener){
        // The listener is stored before the tasks are submitted, so even a fast callback finds it.
        this.initCompleteListener = listener;

        initSpeechService();
        initFallclimbServie();
    }

    public interface InitCompleteListener{
        void onComplete();
    }


    public void initCompleteBehavior(String ttsName,VoiceListener listener){
        // A null or empty name falls back to "ready_001".
        if(TextUtils.isEmpty(ttsName)){
            ttsName = "ready_001";
        }
        final String finalTtsName = ttsName;
        // The voice starts from the onStartPlayTts callback, so it is timed by the power-on
        // sequence. Success and failure are only logged.
        MotorManager.getInstance().powerOnMotorsStatus(new MotorManager.StandupPowerOnListener() {
            @Override
            public void onStartPlayTts() {
                Log.i(TAG, "onStartPlayTts====" );
                VoicePool.get().playLocalTTs(finalTtsName, Priority.NORMAL, listener);
            }

            @Override
            public void onSuccess() {
                Log.i(TAG, "onSuccess===" );
            }

            @Override
            public void onFailure(int errCode, @NonNull String reason) {
                Log.i(TAG, "onFailure===;i===" + errCode+";;s===" + reason );
            }
        });
    }

    /**
     * Any response marks fall-climb as ready. A failure is logged and ends its init too, as speech
     * does whatever its result code, so onComplete still comes.
     */
    private void initFallclimbServie() {

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // This runs on a pool thread, and readiness is decided in the callbacks below.
                StandUpApi.get().startFallclimbService(new ResponseCallback() {
                    @Override
                    public void onResponse(Request request, Response response) {
                        if (fallClimbReady.compareAndSet(false, true)) {
                            tryToCallOnReady();
                        }
                    }

                    @Override
                    public void onFailure(Request request, CallException e) {
                        Log.e(TAG, "msg==" + e.getMessage()+";;coed==" + e.getCode());
                        if (fallClimbReady.compareAndSet(false, true)) {
                            tryToCallOnReady();
                        }
                    }
                });
            }
        });



    }

    private void initSpeechService() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Speech readiness comes from the receiver's onResult, not from this call
                // returning.
                SpeechApi.get().subscribeEvent(initResultReceiver);
            }
        });
    }


    private InitResultReceiver initResultReceiver = new InitResultReceiver() {
        @Override
        public void onResult(Speech.InitResult data) {
            // The log prints true only for result code 0, but readiness below is set for any code.
            Log.d(TAG,"语音服务初始化结果 ： " + (data.getResultCode()==0) );
            // compareAndSet lets only the first result set the flag and trigger the check; later
            // results are ignored.
            if (speechReady.compareAndSet(false,true)) {
                tryToCallOnReady();
            }
        }
    };

    /**
     * Called from both callbacks. Whichever arrives second finds both flags set and notifies the
     * listener, once: the listener is dropped after it.
     */
    private synchronized void tryToCallOnReady() {
        if (speechReady.get() && fallClimbReady.get()) {
            // The method is synchronized, and the listener is cleared after the call, so the two
            // callbacks cannot notify twice.
            if( initCompleteListener != null )   initCompleteListener.onComplete();
            initCompleteListener = null;
        }
    }
}
