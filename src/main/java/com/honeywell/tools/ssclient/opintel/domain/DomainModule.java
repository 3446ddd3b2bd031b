/*
 * Factory methods for the data-point use cases. Each call constructs a new use case; caching to
 * one per component comes from the scoped providers in DaggerDomainComponent that wrap these
 * methods.
 */
package com.honeywell.tools.ssclient.opintel.domain;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.di.application.ApplicationScope;

class DomainModule {

    @ApplicationScope
    GetDataPointsUseCase getGetDataPointsUseCase(LocalDataPointRepository repository) {
        return new GetDataPointsUseCase(repository);
    }

    @ApplicationScope
    UpdateDataPointsUseCase getUpdateDataPointsUseCase(OpIntelAppSettings opIntelAppSettings, LocalDataPointRepository repository) {
        return new UpdateDataPointsUseCase(opIntelAppSettings, repository);
    }
}
