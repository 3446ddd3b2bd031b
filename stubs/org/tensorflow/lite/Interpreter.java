/*
 * Stand-in for TensorFlow Lite's interpreter (the tensorflow-lite runtime), whose native library
 * is built for Android only and does not load here. It takes the model bytes it is given, runs no
 * model, and answers each run with an output of zeros: no class is detected.
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class Interpreter {
    private final ByteBuffer model;

    public Interpreter(ByteBuffer model) {
        if (model == null) {
            throw new IllegalArgumentException("Model ByteBuffer should not be null");
        }
        this.model = model;
    }

    public void run(Object input, Object output) {
        for (float[] row : (float[][]) output) {
            Arrays.fill(row, 0f);
        }
    }
}
