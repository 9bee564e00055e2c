package com.jalbeza.app.talkingpuppy.helpers;

/** An action run once a button's click animation has ended. */
public interface ActionInterface {
    void startAction();
}
