package com.dalrotor.removal.for_.android.model.holder;

/**
 * One checkable node of a list: its content and whether the user checked it.
 */
public class ContentNode<T> {

    public boolean checkStatus;

    private T content;

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }

    public boolean isCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(boolean checkStatus) {
        this.checkStatus = checkStatus;
    }
}
