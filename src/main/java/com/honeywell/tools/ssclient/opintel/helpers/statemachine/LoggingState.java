package com.honeywell.tools.ssclient.opintel.helpers.statemachine;

import android.os.Message;
import android.util.SparseArray;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import timber.log.Timber;

/**
 * A State that logs its enter, exit and each message, naming the message by the static int
 * constant of that value found in the given message classes.
 */
public class LoggingState extends State {

    private final SparseArray<String> mWhatNames = new SparseArray<>();

    public LoggingState(final Class[] messageClasses) {
        for (Class messageClass : messageClasses) {
            for (Field field : messageClass.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                    try {
                        field.setAccessible(true);
                        int what = field.getInt(null);
                        if (mWhatNames.get(what) == null) {
                            mWhatNames.put(what, field.getName());
                        }
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        Timber.d("%s not readable", field.getName());
                    }
                }
            }
        }
    }

    @Override
    public void enter() {
        Timber.d("%s enter", getName());
    }

    @Override
    public void exit() {
        Timber.d("%s exit", getName());
    }

    @Override
    public boolean processMessage(final Message msg) {
        String name = mWhatNames.get(msg.what);
        Timber.d("%s processMessage %s", getName(), name != null ? name : String.valueOf(msg.what));
        return StateMachine.NOT_HANDLED;
    }
}
