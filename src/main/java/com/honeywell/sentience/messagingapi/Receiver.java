/*
 * Process-wide registry that routes events to handlers by simple class name. Listeners register
 * under a class's simple name, and processMessage and processWithMessage look up that name and
 * raise every handler in its set. Names with no registration are ignored.
 */
package com.honeywell.sentience.messagingapi;

import com.honeywell.sentience.common.ActionHandler;
import com.honeywell.sentience.common.EventArgs;
import com.honeywell.sentience.common.ReplyState;
import com.honeywell.sentience.common.TuplePair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Receiver {
  private static Receiver singletonReceiver;
  /**
   * Keyed by simple name, so classes with the same simple name in different packages share one
   * entry and handler set.
   */
  private final Map<String, TuplePair<Class, Set<ActionHandler>>> routingTable = new HashMap<>();

  private Receiver() {
  }

  private static Receiver getSingletonReceiver() {
    return singletonReceiver;
  }

  private static void setSingletonReceiver(final Receiver singletonReceiver) {
    Receiver.singletonReceiver = singletonReceiver;
  }

  /**
   * Creates the instance on the first call.
   */
  public static Receiver getInstance() {
    if (getSingletonReceiver() == null) {
      setSingletonReceiver(new Receiver());
    }

    return getSingletonReceiver();
  }

  public void addListener(final Class clz, final ActionHandler callback) {
    final String clzName = clz.getSimpleName();
    // Adding a handler already in the set has no effect, because the set uses equals and hashCode.
    if (this.routingTable.containsKey(clzName)) {
      this.routingTable.get(clzName).getRight().add(callback);
    } else {
      final Set<ActionHandler> actionHandlerSet = new HashSet<>();
      actionHandlerSet.add(callback);
      final TuplePair<Class, Set<ActionHandler>> classSetTuplePair = new TuplePair<>(clz, actionHandlerSet);
      this.routingTable.put(clzName, classSetTuplePair);
    }
  }

  public void removeListener(final Class clz, final ActionHandler callback) {
    final String clzName = clz.getSimpleName();
    if (this.routingTable.containsKey(clzName)) {
      // Removing the last handler leaves an empty set in the table.
      this.routingTable.get(clzName).getRight().remove(callback);
    }
  }

  /**
   * Raises each handler with the receiver as sender and fresh EventArgs.
   */
  public void processMessage(final String clzName) {
    if (this.routingTable.containsKey(clzName)) {
      final Set<ActionHandler> actionHandlers = this.routingTable.get(clzName).getRight();
      for (final ActionHandler actionHandler : actionHandlers) {
        actionHandler.raiseEvent(this, new EventArgs());
      }
    }
  }

  /**
   * Raises each handler with the payload object as sender and a ReplyState built from messageId.
   * UUID.fromString throws IllegalArgumentException for an id that is not a UUID, before any
   * handler runs.
   */
  public void processWithMessage(final String clzName, final Object object, final String messageId) {
    if (this.routingTable.containsKey(clzName)) {
      final ReplyState replyState = new ReplyState(UUID.fromString(messageId));
      if (this.routingTable.containsKey(clzName)) {
        final Set<ActionHandler> actionHandlers = this.routingTable.get(clzName).getRight();
        for (final ActionHandler actionHandler : actionHandlers) {
          actionHandler.raiseEvent(object, replyState);
        }
      }
    }
  }
}
