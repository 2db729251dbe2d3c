package com.dalrotor.removal.for_.android.model.event;

/**
 * The text that reports the result of a boost.
 */
public class ResultTextHolder {
    public String text;

    public ResultTextHolder(String text) {
        this.text = text;
    }
}
