package com.dalrotor.removal.for_.android.model.listener;

import java.util.List;

/**
 * The result of the game scan: whether to offer game boost, and the games found.
 */
public interface GameBoostCheckListener {
    void shouldShowGameBoost(boolean show, List<String> games);
}
