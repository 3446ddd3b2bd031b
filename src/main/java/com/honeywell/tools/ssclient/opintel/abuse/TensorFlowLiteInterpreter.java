package com.honeywell.tools.ssclient.opintel.abuse;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;

import org.tensorflow.lite.Interpreter;

import timber.log.Timber;

/**
 * TensorFlow Lite
 * a lightweight solution for mobile and embedded devices for machine learning inference.
 * It enables on-device machine learning inference with low latency and a small binary size.
 */
class TensorFlowLiteInterpreter implements IAbuseStaticParameters {

    private Interpreter mInterpreter = null;

    private final String mModel;
    private final Context mContext;
    private int mOutputSize;

    TensorFlowLiteInterpreter(final Context context, final String model) {
        mContext = context;
        mModel = model;
    }

    /**
     * Load the abuse detection model to local interpreter
     */
    boolean load() {
        // An unknown model name matches no case, which leaves the interpreter null, so load()
        // returns false.
        switch (mModel) {
            case MODEL_FREE_FALL:
                mInterpreter = loadModelAsInterpreter(TFLITE_MODEL_FREE_FALL_FILE_NAME);
                mOutputSize = FREE_FALL_MODEL_OUTPUT_SIZE;
                break;
            case MODEL_BIG_G:
                mInterpreter = loadModelAsInterpreter(TFLITE_MODEL_BIG_G_FILE_NAME);
                mOutputSize = BIG_G_MODEL_OUTPUT_SIZE;
                break;

            default:
                break;
        }

        // False when the model name is unknown or the asset could not be turned into an
        // interpreter.
        return mInterpreter != null;
    }


    /**
     * Memory-map the model file in Assets.
     */
    private ByteBuffer loadModelFileAsByteBuffer(final String path) throws IOException {
        // openFd sits outside the try, so its IOException goes to the caller, which catches it.
        AssetFileDescriptor fileDescriptor =
                mContext.getApplicationContext().getAssets().openFd(path);
        // The stream and its channel close on return. A mapped buffer stays valid after its
        // channel is closed.
        try (FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor())) {
            FileChannel fileChannel = inputStream.getChannel();
            long startOffset = fileDescriptor.getStartOffset();
            long declaredLength = fileDescriptor.getDeclaredLength();
            // Start offset and declared length limit the mapping to this asset's bytes within the
            // file behind the descriptor.
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        } catch (final Exception e) {
            Timber.e(e.getMessage());
            // The null is passed on to the Interpreter constructor. Any exception or error this
            // raises is caught in loadModelAsInterpreter.
            return null;
        }
    }

    /**
     * Load the model file to interpreter
     *
     * @param assetModelName model name
     * @return Interpreter instance
     */
    private Interpreter loadModelAsInterpreter(final String assetModelName) {
        Interpreter interpreter = null;
        try {
            interpreter = new Interpreter(loadModelFileAsByteBuffer(assetModelName));
            Timber.d("Loaded %s model as interpreter successfully", assetModelName);
        } catch (final AssertionError | IOException | RuntimeException | UnsatisfiedLinkError e) {
            Timber.e(e);
        }
        return interpreter;
    }

    /**
     * Invoke the model using the input data and return the result, which is a vector composed of probability.
     *
     * @param inputAcceData input accelerator data
     * @return the probability from the model
     */
    float[] predictProbabilities(final float[] inputAcceData) {
        if (mInterpreter == null) {
            return null;
        }

        // A batch of one row holding mOutputSize probabilities, for example 6 for the free-fall
        // model.
        float[][] labelProbArray = new float[1][mOutputSize];

        try {
            mInterpreter.run(inputAcceData, labelProbArray);
            return labelProbArray[0];
        } catch (final AssertionError | RuntimeException e) {
            Timber.e(e);
        }
        // Null when no model is loaded or inference failed, so callers must check before indexing.
        return null;
    }

    /**
     * Check if the ML files exist
     *
     * @param context app context
     * @return exist or not
     */
    static boolean doMLFileExist(final Context context) {
        try {
            // Lists only top-level assets, and both model files must be present there.
            final String[] assets = context.getAssets().list("");
            if (assets == null) {
                return false;
            }
            List<String> strArray = Arrays.asList(assets);
            return strArray.contains(TFLITE_MODEL_BIG_G_FILE_NAME)
                    && strArray.contains(TFLITE_MODEL_FREE_FALL_FILE_NAME);
        } catch (IOException e) {
            Timber.e(e);
            return false;
        }
    }
}
