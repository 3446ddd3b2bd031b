package com.honeywell.tools.ssclient.opintel.helpers.statemachine;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Hierarchical state machine run by a Handler on its own thread. A message goes to the current
 * state; a state that returns NOT_HANDLED passes it to its parent. A transitionTo() takes effect
 * after the message (or enter()) that asked for it: the states are exited up to the common
 * ancestor and entered down to the destination, which is exited and entered again if active.
 */
public class StateMachine {

    public static final boolean HANDLED = true;
    public static final boolean NOT_HANDLED = false;

    private final Context mContext;
    private final String mName;
    private final Handler mHandler;
    private final Map<State, State> mParents = new HashMap<>();
    // The active states, outermost first; the last one is the current state.
    private final List<State> mActiveStates = new ArrayList<>();
    private State mInitialState;
    private State mDestState;

    protected StateMachine(final Context context, final String name) {
        mContext = context;
        mName = name;
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                processMessage(msg);
            }
        };
    }

    protected void addState(final State state, final State parent) {
        mParents.put(state, parent);
    }

    protected void addState(final State state) {
        addState(state, null);
    }

    protected void setInitialState(final State state) {
        mInitialState = state;
    }

    /**
     * Enters the initial state and its parents before any message already queued is processed.
     */
    public void start() {
        mHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                transitionTo(mInitialState);
                performTransitions();
            }
        });
    }

    protected void transitionTo(final State destState) {
        mDestState = destState;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public Context getBaseContext() {
        return mContext;
    }

    public Context getApplicationContext() {
        return mContext.getApplicationContext();
    }

    public Message obtainMessage() {
        return Message.obtain(mHandler);
    }

    public Message obtainMessage(final int what) {
        return Message.obtain(mHandler, what);
    }

    public void sendMessage(final int what) {
        mHandler.sendMessage(obtainMessage(what));
    }

    public void sendMessageDelayed(final int what, final long delayMillis) {
        mHandler.sendMessageDelayed(obtainMessage(what), delayMillis);
    }

    /**
     * Name of a message for the log; null when the machine does not name it.
     */
    protected String getWhatToString(final int what) {
        return null;
    }

    private void processMessage(final Message msg) {
        State state = mActiveStates.isEmpty() ? null : mActiveStates.get(mActiveStates.size() - 1);
        while (state != null && !state.processMessage(msg)) {
            state = mParents.get(state);
        }
        if (state == null) {
            String what = getWhatToString(msg.what);
            Timber.d("%s: unhandled message %s", mName, what != null ? what : String.valueOf(msg.what));
        }
        performTransitions();
    }

    private void performTransitions() {
        while (mDestState != null) {
            List<State> path = new ArrayList<>();
            for (State state = mDestState; state != null; state = mParents.get(state)) {
                path.add(0, state);
            }
            mDestState = null;
            int common = 0;
            while (common < path.size() - 1 && common < mActiveStates.size()
                    && mActiveStates.get(common) == path.get(common)) {
                common++;
            }
            while (mActiveStates.size() > common) {
                mActiveStates.remove(mActiveStates.size() - 1).exit();
            }
            for (int i = common; i < path.size(); i++) {
                mActiveStates.add(path.get(i));
                path.get(i).enter();
            }
        }
    }
}
