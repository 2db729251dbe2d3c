package com.dalrotor.removal.for_.android.quietnotifications;

public interface LessSizeCallback {
    void lessSize();
}
