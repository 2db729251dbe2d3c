package com.dalrotor.removal.for_.android.model.listener;

/**
 * Tells the home pager that a card asked to be removed.
 */
public interface MainPagerChangerListener {
    void removeCard();
}
