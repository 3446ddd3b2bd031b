/*
 * Adds typed input and output pipes to an action, so that ActionPipe.bond can pass one action's
 * output object to the next action as its input.
 */
package com.honeywell.tools.ssclient.dropbox.actionengine.common;

public abstract class Action<T> extends AbstractAction {
    protected ActionPipe<T> mInPipe = null;
    protected ActionPipe<T> mOutPipe = null;


    void setInPipe(ActionPipe<T> pipe) {
        mInPipe = pipe;
    }

    void setOutPipe(ActionPipe<T> pipe) {
        mOutPipe = pipe;
    }

    boolean hasInputObject() {
        return mInPipe != null;
    }

    /**
     * Null can mean either that no input pipe is bound or that the predecessor never set its
     * output.
     */
    public T getInputObject() {
        if (mInPipe == null)
            return null;

        return mInPipe.getContents();
    }

    public boolean hasOutputObject() {
        return mOutPipe != null;
    }

    /**
     * Without an out pipe the value is dropped silently.
     */
    public void setOutputObject(final T outputObject) {
        if (mOutPipe == null)
            return;

        mOutPipe.setContents(outputObject);
    }

    public T getOutputObject() {
        if (mOutPipe == null)
            return null;

        return mOutPipe.getContents();
    }
}
