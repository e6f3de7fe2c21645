/*
 * Plain holder of one row's text, its kind and its rating. Values stay as they are set, with no
 * check that they fall in the listed ranges.
 */
package com.valsadex.useeplus.uirelated.funcpage.setting.bean;

/**
 * One row of the common-problem conversation. messageType: 1 question, 2 answer, 3 rating row;
 * evaluate: 0 not rated, 1 resolved, 2 unresolved.
 */
public class CommonProblemBean {
    private String message;
    private int messageType;
    /**
     * The rating starts at 0, not rated, until setEvaluate records one.
     */
    private int evaluate = 0;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(int evaluate) {
        this.evaluate = evaluate;
    }
}
