package com.ixvatro.common.util;

/**
 * Keeps the state that the app is in, which the screens change as the user moves on.
 */
public class StateManager {

    private static final StateManager instance = new StateManager();
    private String state;

    public static StateManager getInstance() {
        return instance;
    }

    public void changeToState(String state) {
        this.state = state;
    }
}
