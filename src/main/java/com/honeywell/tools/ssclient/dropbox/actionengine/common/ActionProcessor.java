/*
 * Runs queued actions one after another, each linked back to this processor through setProcessor
 * so it can call actionComplete when done. startProcessing runs the head of the queue.
 * actionComplete detaches the finished action, drops the rest of the queue on any result other
 * than kSuccess, then starts the next action or reports the final result to the delegate.
 * Suspension sets a flag and forwards to the current action; a completion that arrives while
 * suspended is held until resumeProcessing.
 */
package com.honeywell.tools.ssclient.dropbox.actionengine.common;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import timber.log.Timber;

public class ActionProcessor {
    private Queue<AbstractAction> mActions = new ConcurrentLinkedQueue<>();
    private AbstractAction mCurrentAction;
    /**
     * Counts as running even with no current action, so a processor whose action finished while
     * suspended still refuses startProcessing.
     */
    private boolean mSuspended;

    // Stores the errorcode if the actionProcessor is suspended.
    private ErrorCode mSuspendedErrorCode = ErrorCode.kSuccess;

    private ActionProcessorDelegate mActionProcessorDelegate = null;

    public ActionProcessor() {
    }

    public void dispose() {
        if (isRunning()) {
            stopProcessing();
        }

        // Reset action references to this action processor
        for (AbstractAction action : mActions) {
            action.setProcessor(null);
        }
    }

    boolean isRunning() {
        return mCurrentAction != null || mSuspended;
    }

    public void enqueueAction(AbstractAction action) {
        if (action != null) {
            mActions.add(action);
            // setProcessor throws if the action already belongs to a processor, so the same action
            // cannot be queued twice.
            action.setProcessor(this);
        }
    }

    public ActionProcessorDelegate getActionProcessorDelegate() {
        return mActionProcessorDelegate;
    }

    public void setActionProcessorDelegate(final ActionProcessorDelegate delegate) {
        mActionProcessorDelegate = delegate;
    }

    public void startProcessing() {
        if (isRunning()) {
            throw new RuntimeException("ActionProcessor already running");
        }

        // An empty queue starts nothing and never calls the delegate.
        if (!mActions.isEmpty()) {
            mCurrentAction = mActions.remove();
            Timber.i("ActionProcessor: starting %s", mCurrentAction.type());
            // Actions may call actionComplete before performAction returns, so the whole chain can
            // run nested inside this call, one set of stack frames per action.
            mCurrentAction.performAction();
        }
    }

    public void stopProcessing() {
        if (!isRunning())
            return;

        if (mCurrentAction != null) {
            mCurrentAction.terminateProcessing();
            mCurrentAction.setProcessor(null);
        }
        Timber.i("ActionProcessor: aborted %s%s", (mCurrentAction != null ? mCurrentAction.type() : ""), (mSuspended ? " while suspended" : ""));
        mCurrentAction = null;
        mSuspended = false;

        // Reset action references to this action processor
        for (AbstractAction action : mActions) {
            action.setProcessor(null);
        }

        mActions.clear();
    }

    public void suspendProcessing() {
        if (mSuspended || mCurrentAction == null) {
            // If we're suspended, or have no current action, just return
            Timber.w("Called SuspendProcessing while not processing.");
            return;
        }
        mSuspended = true;
        Timber.i("ActionProcessor: suspending %s", mCurrentAction.type());
        mCurrentAction.suspendAction();
    }

    public void resumeProcessing() {
        if (!mSuspended) {
            return;
        }

        mSuspended = false;
        // A null current action means it completed while suspended, so processing continues from
        // the stored result.
        if (mCurrentAction != null) {
            Timber.i("ActionProcessor: resuming %s", mCurrentAction.type());
            mCurrentAction.resumeAction();
        } else {
            Timber.i("ActionProcessor: resuming processing");
            startNextActionOrFinish(mSuspendedErrorCode);
        }
    }

    public void actionComplete(AbstractAction action, ErrorCode result) {
        // Completion from any action other than the current one throws, for example a second call
        // from an action that already finished.
        if (action != mCurrentAction) {
            throw new RuntimeException();
        }
        // Read before the reference is cleared, for the log line below.
        String completedActionType = mCurrentAction.type();
        mCurrentAction.actionCompleted(result);
        mCurrentAction.setProcessor(null);
        mCurrentAction = null;
        Timber.i("ActionProcessor: finished %s%s%s with code %s", mActions.isEmpty() ? "last action " : "", completedActionType, mSuspended ? " while suspended" : "", ErrorCodeUtils.errorCodeToString(result));

        // Example: with A, B and C queued and A finishing with kError, B and C are detached and
        // dropped, and the delegate receives kError. kVersionMatched also stops the queue but is
        // not logged as a failure. If the failing action was the last one, nothing is dropped and
        // its result goes straight to the delegate.
        if (!mActions.isEmpty() && result != ErrorCode.kSuccess) {
            if (result != ErrorCode.kVersionMatched) {
                Timber.e("ActionProcessor: Aborting processing due to failure.");
            }
            for (AbstractAction dropped : mActions) {
                dropped.setProcessor(null);
            }
            mActions.clear();
        }

        if (mSuspended) {
            // Defer result to resumption point
            mSuspendedErrorCode = result;
            return;
        }

        startNextActionOrFinish(result);
    }

    public AbstractAction getCurrentAction() {
        return mCurrentAction;
    }


    private void startNextActionOrFinish(final ErrorCode result) {
        if (!mActions.isEmpty()) {
            // Process the next action
            mCurrentAction = mActions.remove();
            Timber.i("ActionProcessor: starting %s", mCurrentAction.type());
            mCurrentAction.performAction();
        } else if (mActionProcessorDelegate != null) {
            mActionProcessorDelegate.processingDone(this, result);
        }
    }

    public interface ActionProcessorDelegate {
        void processingDone(final ActionProcessor actionProcessor, final ErrorCode result);

        void processingStopped(final ActionProcessor actionProcessor);

        void actionCompleted(ActionProcessor actionProcessor, AbstractAction action, ErrorCode result);
    }
}
