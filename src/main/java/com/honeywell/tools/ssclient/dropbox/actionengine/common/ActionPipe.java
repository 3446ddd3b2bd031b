package com.honeywell.tools.ssclient.dropbox.actionengine.common;

/**
 * A single slot shared by two bonded actions. The left action writes to it and the right action
 * reads the same slot.
 */
public class ActionPipe<T> {
    private T mContents;

    /**
     * Private, so pipes exist only through bond.
     */
    private ActionPipe() {
    }

    public T getContents() {
        return mContents;
    }

    public void setContents(T contents) {
        mContents = contents;
    }

    /**
     * Bonds actions to each other via action pipes
     *
     * The action on the left (precedent) of the equation will have its output object set by the pipe, and the action
     * on the right (successor) will receive that output as its input object.
     */
    public static <T> void bond(Action<T> left, Action<T> right) {
        ActionPipe<T> pipe = new ActionPipe<>();
        left.setOutPipe(pipe);
        right.setInPipe(pipe);
    }

}
