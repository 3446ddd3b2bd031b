/*
 * Abstract WorkManager base that fills its settings and data-point use-case fields from the
 * application's dependency component while it is being constructed, so subclasses can use them in
 * doWork.
 */
package com.honeywell.tools.ssclient.opintel.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.domain.GetDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.InsertDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.PruneDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.UpdateDataPointsUseCase;

import javax.inject.Inject;

public abstract class InjectableWorker extends Worker {

    @Inject
    protected OpIntelAppSettings mOpIntelAppSettings;

    @Inject
    public InsertDataPointsUseCase mInsertDataPointsUseCase;

    @Inject
    public PruneDataPointsUseCase mPruneDataPointsUseCase;

    @Inject
    public UpdateDataPointsUseCase mUpdateDataPointsUseCase;

    @Inject
    public GetDataPointsUseCase mGetDataPointsUseCase;

    public InjectableWorker(final Context context, final WorkerParameters workerParams) {
        // The application context must be an SSClientApp or the cast throws ClassCastException;
        // injection runs after the Worker setup in super and before any subclass constructor body.
        super(context, workerParams);
        ((SSClientApp)context.getApplicationContext()).getApplicationComponent().inject(this);
    }
}
