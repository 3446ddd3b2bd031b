package com.honeywell.tools.ssclient.opintel.helpers.statemachine;

import android.os.Message;

/**
 * One state of a StateMachine. processMessage returns StateMachine.HANDLED, or NOT_HANDLED to pass
 * the message on to the parent state.
 */
public class State {

    public void enter() {
    }

    public void exit() {
    }

    public boolean processMessage(final Message msg) {
        return StateMachine.NOT_HANDLED;
    }

    public String getName() {
        String name = getClass().getName();
        return name.substring(name.lastIndexOf('$') + 1);
    }
}
