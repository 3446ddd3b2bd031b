/*
 * Stand-in for the SocketCluster Java client library (io.github.sac), which is not served:
 * holds the listener type for messages published on a channel.
 */
package io.github.sac;

public class Emitter {
    public interface Listener {
        void call(String name, Object data);
    }
}
