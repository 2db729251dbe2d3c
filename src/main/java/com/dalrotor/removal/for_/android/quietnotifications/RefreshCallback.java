package com.dalrotor.removal.for_.android.quietnotifications;

public interface RefreshCallback {
    void refresh(boolean empty);
}
