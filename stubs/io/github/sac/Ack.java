/*
 * Stand-in for the SocketCluster Java client library (io.github.sac), which is not served:
 * the acknowledgement callback of an emitted event.
 */
package io.github.sac;

public interface Ack {
    void call(String name, Object error, Object data);
}
