/*
 * Shared abuse-detection constants: message codes, reason labels, result values, model names with
 * their asset files and output sizes, and the sample count per model input.
 */
package com.honeywell.tools.ssclient.opintel.abuse;

public interface IAbuseStaticParameters {
    int MSG_FREE_FALL = 0;
    int MSG_BIG_G = MSG_FREE_FALL + 1;
    int MSG_HIGH_G = 3;

    String ABUSE_REASON_FREE_FALL = "Free Fall";
    String ABUSE_REASON_SOFT_IMPACT = "Soft Impact";
    String ABUSE_REASON_HARD_IMPACT = "Hard Impact";

    /**
     * Free-fall results 0 and 5 fit within output size 6; big-g results 0 and 1 fit within size 2.
     */
    int RESULT_FREE_FALL_DROP = 0;
    int RESULT_FREE_FALL_THROW_AND_CATCH = 5;
    int RESULT_BIG_G_THROWNBANG = 0;
    int RESULT_BIG_G_SHAKE = 1;

    String MODEL_FREE_FALL = "FreeFall";
    String MODEL_BIG_G = "BigG";

    int FREE_FALL_MODEL_OUTPUT_SIZE = 6;
    String TFLITE_MODEL_FREE_FALL_FILE_NAME = "DropDetection_6F.tflite";
    int ML_SAMPLE_COUNTS = 200;

    int TYPE_FREE_FALL_DETECTOR = 33171025;

    int BIG_G_MODEL_OUTPUT_SIZE = 2;
    String TFLITE_MODEL_BIG_G_FILE_NAME = "AbuseDetection_3F.tflite";

}
