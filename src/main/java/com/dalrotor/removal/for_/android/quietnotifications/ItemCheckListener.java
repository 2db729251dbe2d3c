package com.dalrotor.removal.for_.android.quietnotifications;

public interface ItemCheckListener {
    void checkItem();
}
