/*
 * Stand-in for the SocketCluster Java client library (io.github.sac), which is not served:
 * how often and how long apart a Socket reconnects after the server drops it.
 */
package io.github.sac;

public class ReconnectStrategy {
    int maxAttempts;
    int delay;
    int attempts;

    public ReconnectStrategy setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
        return this;
    }

    public ReconnectStrategy setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    boolean areAttemptsComplete() {
        return attempts >= maxAttempts;
    }
}
