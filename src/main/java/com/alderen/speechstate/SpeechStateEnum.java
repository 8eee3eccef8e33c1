package com.alderen.speechstate;

/**
 * 语音识别状态定义
 *
 */

public enum SpeechStateEnum {

    /**
     * One recognition cycle runs top to bottom, then notifyReceiveNlpResult returns it here.
     */
    Init,                   // 初始状态
    HasWakeup,              // 已经检测到唤醒词
    Recording,              // 已经开始录音
    WaitAsrResult           // 录音结束，等待ASR结果返回。//补充：等待NLP识别结果
}
