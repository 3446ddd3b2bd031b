package com.honeywell.tools.ssclient.opintel.abuse;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;

import java.io.Closeable;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class AbuseEventManager {

    private final boolean DBG = false;
    private boolean DBG_SAMPLES = false;
    private final boolean DBG_DETAIL = false;

    private final int x = 0, y = 1, z = 2;

    @Inject
    OpIntelAppSettings mOpIntelAppSettings;

    private boolean mRecordAbuse;

    private Context mContext;

    // Access to sensors on the device

    private SensorManager mSensorManager;

    private AbuseEventListener mAbuseEventListener;

    /**
     * Constructor
     * @param context
     */

    public AbuseEventManager(final Context context) {

        mContext = context;

        ((SSClientApp) context.getApplicationContext()).getApplicationComponent().inject(this);

        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

        mAbuseEventListener = new AbuseEventListener();

    }

    public void recordAbuse(final boolean start) {

        if (mRecordAbuse != start) {

            mRecordAbuse = start;

            if (start) {
                startReceivingAbuseUpdates();
            }
            else {
                stopReceivingAbuseUpdates();
            }

        }

    }

    private void startReceivingAbuseUpdates() {
        if (mSensorManager != null) {
            Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer == null) {
                Timber.e("No accelerometer");
                return;
            }
            mAbuseEventListener.reset();
            mSensorManager.registerListener(mAbuseEventListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        Timber.d("startReceivingAbuseUpdates");
    }

    private void stopReceivingAbuseUpdates() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mAbuseEventListener);
        }
        Timber.d("stopReceivingAbuseUpdates");
    }

    private final class AbuseEventListener implements SensorEventListener {


        final class MovingAverage {

            private int mPeriod, mSumAsInteger;

            private float mSumAsFloat;

            private double mSumAsDouble;

            private long mSumAsLong;

            private Number mSumAsNumber;

            private ArrayDeque<Number> mSamples;



            private MovingAverage(final int period) {
                if (period <= 0)
                    throw new RuntimeException("period must be a positive integer");
                mPeriod = period;
                mSamples = new ArrayDeque<>();
                reset();
            }

            // Type specific constructors.

            MovingAverage(final Float sum, final int period) {
                this(period);
                mSumAsNumber = sum;

            }

            MovingAverage(final Long sum, final int period) {
                this(period);
                mSumAsNumber = sum;
            }



            void add(Number parameter) {

                if (mSamples.size() >= mPeriod) {
                    if (mSumAsNumber instanceof Float) {
                        mSumAsFloat -= (Float) mSamples.removeFirst();
                    }
                    else if (mSumAsNumber instanceof Long) {
                        mSumAsLong -= (Long) mSamples.removeFirst();
                    }
                }

                if (parameter instanceof Float) {
                    if (mSumAsNumber instanceof Float) {
                        mSumAsFloat += (Float) parameter;
                    }
                    else {
                        throw new RuntimeException("Invalid parameter");
                    }
                }
                else if (parameter instanceof Long) {
                    if (mSumAsNumber instanceof Long) {
                        mSumAsLong += (long) parameter;
                    }
                    else {
                        throw new RuntimeException("Invalid parameter");
                    }
                }
                else {
                    throw new RuntimeException("Invalid parameter");
                }

                mSamples.addLast(parameter);

            }

            Number getAverage() {

                if (mSamples.size() == 0) {
                    return 0;
                }

                if (mSumAsNumber instanceof Float) {
                    return mSumAsFloat/mSamples.size();
                }
                else if (mSumAsNumber instanceof Long) {
                    return mSumAsLong/mSamples.size();
                }
                else {
                    throw new RuntimeException("Invalid parameter");
                }
            }

            void reset() {
                mSumAsInteger = 0;
                mSumAsFloat = 0.0f;
                mSumAsDouble = 0.0d;
                mSumAsLong = 0L;
                if (mSamples != null) {
                    mSamples.clear();
                }
            }


        }


        final class CSVWriter implements Closeable {

            static final char DEFAULT_SEPARATOR = ',';
            static final char DEFAULT_QUOTE_CHARACTER = '"';
            static final char DEFAULT_ESCAPE_CHARACTER = '"';
            static final String DEFAULT_LINE_END = "\n";
            final int INITIAL_STRING_SIZE = 128;
            
            final char NO_QUOTE_CHARACTER = '\u0000';
            final char NO_ESCAPE_CHARACTER = '\u0000';

            
            private PrintWriter mPrintWriter;
            private Writer mRawWriter;
            private char mSeparator;
            private char mQuotechar;
            private char mEscapechar;
            private String mLineEnd;



            CSVWriter(Writer writer) {
                this(writer, DEFAULT_SEPARATOR);
            }

            CSVWriter(Writer writer, char separator) {
                this(writer, separator, DEFAULT_QUOTE_CHARACTER);
            }

            CSVWriter(Writer writer, char separator, char quotechar) {
                this(writer, separator, quotechar, DEFAULT_ESCAPE_CHARACTER);
            }

            CSVWriter(Writer writer, char separator, char quotechar, char escapechar) {
                this(writer, separator, quotechar, escapechar, DEFAULT_LINE_END);
            }

            // Skip escape
            CSVWriter(Writer writer, char separator, char quotechar, String lineEnd) {
                this(writer, separator, quotechar, DEFAULT_ESCAPE_CHARACTER, lineEnd);
            }

            CSVWriter(Writer writer, char separator, char quotechar, char escapechar, String lineEnd) {

                mRawWriter = writer;

                mPrintWriter = new PrintWriter(writer);

                mSeparator = separator;

                mQuotechar = quotechar;

                mEscapechar = escapechar;

                mLineEnd = lineEnd;

            }


            void writeAll(List<String[]> allLines) {

                for (String []element : allLines) {
                    writeNext(element);
                }

            }


            void writeNext(String [] nextLine) {

                if (nextLine == null) {
                    return;
                }

                StringBuilder sb = new StringBuilder(INITIAL_STRING_SIZE);

                for (int i = 0; i < nextLine.length; i++) {

                    if (i != 0) {
                        sb.append(mSeparator);
                    }

                    String nextElement = nextLine[i];

                    if (nextElement == null) {
                        continue;
                    }

                    if (mQuotechar !=  NO_QUOTE_CHARACTER) {
                        sb.append(mQuotechar);
                    }

                    if (stringContainsSpecialCharacters(nextElement)) {
                        nextElement = processLine(nextElement).toString();
                    }

                    sb.append(nextElement);

                    if (mQuotechar !=  NO_QUOTE_CHARACTER) {
                        sb.append(mQuotechar);
                    }

                }

                sb.append(mLineEnd);

                mPrintWriter.write(sb.toString());

            }

            void writeNext(String nextLine) {

                if (nextLine == null) {
                    return;
                }

                StringBuilder sb = new StringBuilder(INITIAL_STRING_SIZE);

                if (mQuotechar != NO_QUOTE_CHARACTER) {
                    sb.append(mQuotechar);
                }

                if (stringContainsSpecialCharacters(nextLine)) {
                    nextLine = processLine(nextLine).toString();
                }

                sb.append(nextLine);

                if (mQuotechar != NO_QUOTE_CHARACTER) {
                    sb.append(mQuotechar);
                }

                sb.append(mLineEnd);

                mPrintWriter.write(sb.toString());

            }

            private boolean stringContainsSpecialCharacters(String line) {
                return line.indexOf(mQuotechar) != -1 || line.indexOf(mEscapechar) != -1;
            }

            private StringBuilder processLine(String nextElement) {
                StringBuilder sb = new StringBuilder(INITIAL_STRING_SIZE);
                for (int j = 0; j < nextElement.length(); j++) {

                    char nextChar = nextElement.charAt(j);

                    if (mEscapechar != NO_ESCAPE_CHARACTER && nextChar == mQuotechar) {
                        sb.append(mEscapechar).append(nextChar);
                    }
                    else if (mEscapechar != NO_ESCAPE_CHARACTER && nextChar == mEscapechar) {
                        sb.append(mEscapechar).append(nextChar);
                    }
                    else {
                        sb.append(nextChar);
                    }

                }

                return sb;

            }

            void flush() throws IOException {
                mPrintWriter.flush();
            }

            public void close() throws IOException {
                flush();
                mPrintWriter.close();
                mRawWriter.close();
            }

            boolean checkError() {
                return(mPrintWriter.checkError());
            }


        }


        final class AccelerometerSample {

            @Override
            public String toString() {
                return "AccelerometerSample{" +
                        "mValues=" + Arrays.toString(mValues) +
                        ", mG=" + mG +
                        ", mCosVectorAngle=" + mCosVectorAngle +
                        ", mTimestamp=" + mTimestamp +
                        ", mAccelerating=" + mAccelerating +
                        '}';
            }

            float[] mValues;
            float mG, mCosVectorAngle;
            long mTimestamp;
            boolean mAccelerating;

            AccelerometerSample mNext;

            AccelerometerSample() {
                mValues = new float[] {0.0f, 0.0f, 0.0f};
                mG = 0.0f;
                mCosVectorAngle = 0.0f;
                mTimestamp = 0L;
                mAccelerating = false;
                mNext = null;
            }

            AccelerometerSample(AccelerometerSample other) {
                mValues = new float[other.mValues.length];
                System.arraycopy(other.mValues, 0, mValues, 0, other.mValues.length);
                mG = other.mG;
                mCosVectorAngle = other.mCosVectorAngle;
                mTimestamp = other.mTimestamp;
                mAccelerating = other.mAccelerating;
                mNext = other.mNext;
            }

        }


        // Free list of reusable samples

        final class AccelerometerSamplePool {

            private AccelerometerSample head;

            AccelerometerSample get() {
                AccelerometerSample item = head;
                if (item == null) {
                    item = new AccelerometerSample();
                }
                else {
                    head = item.mNext;
                }
                return item;
            }

            void put(AccelerometerSample item) {
                item.mNext = head;
                head = item;
            }
        }


        // Sliding window of the most recent samples

        final class AccelerometerSampleQueue {

            private final AccelerometerSamplePool mAccelerometerSamplePool = new AccelerometerSamplePool();

            private long mWindowSize = 0;

            private AccelerometerSample mNewest, mOldest;

            private int mSampleCount, mAcceleratingCount;

            void setWindowSize(final long w) {
                mWindowSize = w - 1L;
            }

            private void sanityCheck() {
                if (mWindowSize == 0)
                    throw new RuntimeException("set window size");
            }

            AccelerometerSample add(float valueX, float valueY, float valueZ, float g, float cosVectorAngle, long timestamp,
                                           boolean accelerating) {
                sanityCheck();
                purge();
                AccelerometerSample sample = mAccelerometerSamplePool.get();
                sample.mValues[0] = valueX;
                sample.mValues[1] = valueY;
                sample.mValues[2] = valueZ;
                sample.mG = g;
                sample.mCosVectorAngle = cosVectorAngle;
                sample.mTimestamp = timestamp;
                sample.mAccelerating = accelerating;
                if (mNewest != null) {
                    mNewest.mNext = sample;
                }
                mNewest = sample;
                if (mOldest == null) {
                    mOldest = sample;
                }
                mSampleCount += 1;
                if (accelerating) {
                    mAcceleratingCount += 1;
                }
                return sample;
            }

            void clear() {
                sanityCheck();
                while (mOldest != null) {
                    AccelerometerSample temp = mOldest;
                    mOldest = mOldest.mNext;
                    mAccelerometerSamplePool.put(temp);
                }
                mNewest = null;
                mSampleCount = 0;
                mAcceleratingCount = 0;
            }

            void purge() {
                sanityCheck();
                while (mSampleCount > mWindowSize) {
                    AccelerometerSample oldest = mOldest;
                    if (oldest.mAccelerating) {
                        mAcceleratingCount -= 1;
                    }
                    mSampleCount -= 1;
                    mOldest = oldest.mNext;
                    if (mOldest == null) {
                        mNewest = null;
                    }
                    mAccelerometerSamplePool.put(oldest);
                }
            }

            boolean sawFreeFall() {
                sanityCheck();
                if (mNewest == null || mOldest == null) {
                    return false;
                }
                if (mSampleCount < mWindowSize) {
                    return false;
                }
                if (evalPreviousThree()) {
                    return false;
                }
                if (mAcceleratingCount >= (mSampleCount >> 1) + (mSampleCount >> 2)) {
                    return false;
                }
                return true;
            }

            // True when at least two of the last three samples in the window exceed 1.0
            private boolean evalPreviousThree() {

                AccelerometerSample next = mOldest;
                int j = 0;
                while (next != null && j < mWindowSize - 3) {
                    ++j;
                    next = next.mNext;
                }

                int n = 0;
                int count = 0;

                while (next != null && n < 3) {
                    ++n;
                    if (next.mG > 1.0) {
                        ++count;
                    }
                    next = next.mNext;
                }

                return count >= 2;

            }


            boolean sawGEvent() {
                sanityCheck();
                if (mNewest == null || mOldest == null) {
                    return false;
                }
                if (mSampleCount < mWindowSize) {
                    return false;
                }
                return mNewest.mG - mOldest.mG > mGravityMultiplier * SensorManager.GRAVITY_EARTH;
            }

            boolean sawCosVectorAngle() {
                sanityCheck();
                if (mNewest == null || mOldest == null) {
                    return false;
                }
                if (mSampleCount < mWindowSize) {
                    return false;
                }
                return mNewest.mCosVectorAngle >= 0.995f;
            }

        }


        // Number of samples to buffer

        private AccelerometerSampleQueue mAccelerometerSampleQueue;

        // Previous sample that indicated abuse

        private AccelerometerSample mPreviousAbuseSample;

        // Timestamp of time of last sensor event

        private long mTimestamp;

        // Low pass filter alpha factor to remove sample noise

        private float mAlpha;

        // Floor to cause an abuse event

        private final float mGravityMultiplier = 3.0f;

        // Alert state

        private boolean mAlertOn;

        // Gravity vector

        private final float [] mGravity = { 0.0f, 0.0f, 0.0f };

        // Sampling parameters

        private final int mFilterEvaluationModeCounterLimit = 1000;

        private int mFilterEvaluationModeCounter;

        private boolean mFilterEvaluationMode;

        private CSVWriter mCSVWriter;

        // Time between samples may vary based on hardware capability

        private MovingAverage mdTMovingAverage;

        // sampling period need to manage
        private final int mTrainingModeCounterLimit = 100;

        // Running total

        private int mTrainingModeCounter;

        private boolean mTrainingMode;

        // Starting frequency to handle

        private final int mMinimumOperatingFrequency = 50;

        private int mSamplingFrequency;



        // nanoseconds to seconds
        private final float NS2S = 1.0f/1000000000.0f;

        // Sample window

        private int mSamplesPerDistance;

        private PrintWriter mPrintWriter;

        private int mDebugCount;

        /**
         * Constructor
         */

        AbuseEventListener() {
            mdTMovingAverage = new MovingAverage(0.0f, mTrainingModeCounterLimit/2);
        }


        /**
         * Reset
         */

        void reset() {
            mAlertOn = false;
            mTimestamp = 0L;
            mDebugCount = 0;
            if (mAccelerometerSampleQueue != null) {
                mAccelerometerSampleQueue.setWindowSize(0);
            }
            Arrays.fill(mGravity, 0.0f);
            mTrainingMode = true;
            mTrainingModeCounter = 0;
            mFilterEvaluationMode = false;
            mSamplingFrequency = 0;
            mAlpha = 0.8f;
            mdTMovingAverage.reset();
            mSamplesPerDistance = 0;
            mPreviousAbuseSample = null;
        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                onAccelerometerChanged(sensorEvent.values.clone(), sensorEvent.timestamp);
            }
        }

        private int onAccelerometerChanged(final float [] accelerometerValues, long timestamp) {

            if (mTrainingMode) {

                // Discard first sample

                if (mTimestamp == 0) {
                    mTimestamp = timestamp;
                    return 0;
                }

                float dT = (float) (timestamp - mTimestamp) * NS2S;

                mTimestamp = timestamp;

                mdTMovingAverage.add(dT);

                mTrainingModeCounter += 1;

                if (mTrainingModeCounter == mTrainingModeCounterLimit) {

                    // Enter operating mode

                    mTrainingMode = false;

                    float dt = round(mdTMovingAverage.getAverage().floatValue(), 2);
                    // Above 200 Hz the interval rounds to 0; the unrounded mean is used then.
                    if (dt == 0) {
                        dt = mdTMovingAverage.getAverage().floatValue();
                    }

                    // Operating sampling frequency

                    mSamplingFrequency = (int) (1.0f / dt);

                    mSamplesPerDistance = mSamplingFrequency/2;

                    // Filter cut-off frequency

                    float cutOffFrequency = 2.0f;

                    // High pass filter

                    mAlpha = (dt / (1.0f / (float) (cutOffFrequency * 2 * Math.PI) + dt));

                    // Subtract from 1 for Low pass filter

                    mAlpha = 1.0f - mAlpha;

                    BigDecimal b1 = new BigDecimal(Float.toString(mAlpha));
                    BigDecimal b2 = new BigDecimal(Float.toString(1.0f));
                    if (b1.compareTo(b2) >= 0) {
                        mAlpha = 0.99f;
                    }

                    mSamplesPerDistance = (int) Math.ceil(mSamplingFrequency * 0.499f);

                    mAccelerometerSampleQueue = new AccelerometerSampleQueue();

                    mAccelerometerSampleQueue.setWindowSize(mSamplesPerDistance);
                }

                return 0;

            }

            if (mSamplingFrequency < mMinimumOperatingFrequency) {
                return 0;
            }

            // Apply the low-pass filter to remove jitter in the samples

            mGravity[x] = mAlpha * mGravity[x] + (1 - mAlpha) * accelerometerValues[x];
            mGravity[y] = mAlpha * mGravity[y] + (1 - mAlpha) * accelerometerValues[y];
            mGravity[z] = mAlpha * mGravity[z] + (1 - mAlpha) * accelerometerValues[z];


            // Our vector

            float linearX = accelerometerValues[x] - mGravity[x];
            float linearY = accelerometerValues[y] - mGravity[y];
            float linearZ = accelerometerValues[z] - mGravity[z];

            // Linear acceleration magnitude

            float accelerationFloat = (float) Math.sqrt(linearX * linearX + linearY * linearY + linearZ * linearZ);

            // Evaluation mode writes filtered samples to file

            if (mFilterEvaluationMode) {
                mCSVWriter.writeNext(Float.toString(accelerationFloat));
                if (++mFilterEvaluationModeCounter == mFilterEvaluationModeCounterLimit) {
                    mFilterEvaluationMode = false;
                    try {
                        mCSVWriter.close();
                    }
                    catch (IOException ioe) {
                        Timber.e(ioe);
                    }
                    Timber.d("Filter evaluation mode complete");
                }
                return 0;
            }

            // dot product of gravity vector and our vector
            float dotProduct = mGravity[x] * linearX + mGravity[y] * linearY + mGravity[z] * linearZ;

            float length1 = (float) Math.sqrt(mGravity[x] * mGravity[x] + mGravity[y] * mGravity[y] + mGravity[z] * mGravity[z]);

            float length2 = (float) Math.sqrt(linearX * linearX + linearY * linearY + linearZ * linearZ);

            float cosVectorAngle = (dotProduct / (length1 * length2));

            boolean accelerating = accelerationFloat > 1.0f;

            AccelerometerSample accelerometerSample = mAccelerometerSampleQueue.add(linearX, linearY, linearZ, accelerationFloat, cosVectorAngle, timestamp, accelerating);

            boolean abused = mAccelerometerSampleQueue.sawFreeFall() && mAccelerometerSampleQueue.sawGEvent();

            if (abused) {

                mAlertOn = true;

                // Eliminate duplicate alert

                if (mPreviousAbuseSample == null) {
                    Timber.d("make alert");
                }

                mPreviousAbuseSample = accelerometerSample;

            }

            else {
                mAlertOn = false;
                mPreviousAbuseSample = null;
            }

            return 0;

        }


        /**
         * Round off to a specific number of places
         * @param d
         * @param places
         * @return
         */

        private double round(double d, int places) {
            if (places < 0) {
                throw new IllegalArgumentException();
            }
            BigDecimal b = new BigDecimal(Double.toString(d));
            b = b.setScale(places, RoundingMode.HALF_UP);
            return b.doubleValue();
        }

        /**
         * Round off to a specific number of places
         * @param f
         * @param places
         * @return
         */

        private float round(float f, int places) {
            if (places < 0) {
                throw new IllegalArgumentException();
            }
            BigDecimal b = new BigDecimal(Float.toString(f));
            b = b.setScale(places, RoundingMode.HALF_UP);
            return b.floatValue();
        }

        /**
         * This implementation does not use the accuracy value
         * @param sensor
         * @param accuracy
         */

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }


    }

}
