package com.honeywell.tools.ssclient.dropbox.actionengine.common;

public abstract class AbstractAction {
    protected ActionProcessor mActionProcessor = null;


    protected AbstractAction() {
    }

    /**
     * Sets the reference to the action processor.
     * This is necessary to notify the processor when the action is done performing the action.
     *
     * @param actionProcessor the owner of this action
     */
    void setProcessor(ActionProcessor actionProcessor) {
        // Attach and detach must alternate. Setting a processor while one is held, or clearing
        // when none is held, throws. As a result, an action can be queued in only one processor at
        // a time.
        if (actionProcessor != null) {
            if (mActionProcessor != null) {
                throw new RuntimeException("Attempt to reassign mActionProcessor");
            }
        } else {
            if (mActionProcessor == null) {
                throw new RuntimeException("Attempt to reassign mActionProcessor");
            }
        }
        mActionProcessor = actionProcessor;
    }


    /**
     * Checks whether this action is currently executing.
     *
     * @return true if this action has been set as the current action by the action processor
     */
    protected final boolean isRunning() {
        if (mActionProcessor == null) {
            return false;
        }

        // True only between the processor starting this action and the action's completion or
        // abort.
        return mActionProcessor.getCurrentAction() == this;
    }


    /**
     * Performs the action
     */
    public abstract void performAction();

    /**
     * Terminates the action
     */
    public abstract void terminateProcessing();

    /**
     * Suspends the action
     */
    public abstract void suspendAction();

    /**
     * Resumes the action
     */
    public abstract void resumeAction();

    /**
     * Completes the action
     */
    public abstract void actionCompleted(ErrorCode result);

    /**
     * Return a unique ID representing the action type
     */
    public abstract String type();

}
