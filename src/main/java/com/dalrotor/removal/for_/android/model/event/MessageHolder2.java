/*
 * Wraps a ProcessInfo passed to the constructor, which overwrites the field's default new
 * ProcessInfo() even when the argument is null.
 */
package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.ProcessInfo;

public class MessageHolder2 {
    private ProcessInfo message = new ProcessInfo();

    public MessageHolder2(ProcessInfo message) {
        this.message = message;
    }

    public ProcessInfo getMessage() {
        return message;
    }
}
