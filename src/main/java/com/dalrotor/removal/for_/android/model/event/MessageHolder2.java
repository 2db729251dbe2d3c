package com.dalrotor.removal.for_.android.model.event;

import com.dalrotor.removal.for_.android.model.bean.MessageInfo;

public class MessageHolder2 {
    /**
     * This default is always replaced by the constructor argument, so getMessage returns exactly
     * what was passed in, null included.
     */
    private MessageInfo message = new MessageInfo();

    public MessageHolder2(MessageInfo message) {
        this.message = message;
    }

    public MessageInfo getMessage() {
        return message;
    }
}
