/*
 * Pairs recognized text with a sensitive-content check flag, set once in the constructor and
 * exposed by getters only; the flag is a boxed Boolean and may be null.
 */
package com.calrorex.speech.asr;

public class AsrResult {
    Boolean sensitiveCheck;
    String text;


    public AsrResult(Boolean sensitiveCheck, String text) {
        this.sensitiveCheck = sensitiveCheck;
        this.text = text;
    }

    public Boolean getSensitiveCheck() {
        return sensitiveCheck;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "AsrResult{" +
                "sensitiveCheck=" + sensitiveCheck +
                ", text='" + text + '\'' +
                '}';
    }
}
