/*
 * Maps speech events onto state machine transitions: wakeup goes to HasWakeup, speech start to
 * Recording, speech end to WaitAsrResult, and an NLP result back to Init. TTS start and end only
 * switch the mouth LEDs through MouthUtils and leave the state unchanged.
 */
package com.alderen.speechstate;

/**
 * 语音相关的行为管理，目的是为了管理各种模块的调用逻辑
 *
 */

public class SpeechBehaviorApi {

    public static void notifyWakeup(){

        SpeechStateMachine.get().setState(SpeechStateEnum.HasWakeup);
    }


    public static void notifyReceiveSpeakStart(){

        SpeechStateMachine.get().setState(SpeechStateEnum.Recording);
    }

    public static void notifyReceiveSpeakEnd(){

        SpeechStateMachine.get().setState(SpeechStateEnum.WaitAsrResult);
    }

    public static void notifyReceiveNlpResult(){

        // NLP识别结束后应迁回起始状态
        SpeechStateMachine.get().setState(SpeechStateEnum.Init);

    }

    public static void notifyTTSStart(){

        MouthUtils.ttsMouthLed();

    }

    public static void notifyTTSEnd(){

        MouthUtils.normalMouthLed();
    }
}
