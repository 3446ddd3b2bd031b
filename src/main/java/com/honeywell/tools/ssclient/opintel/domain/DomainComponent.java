/*
 * Exposes the two data-point use cases. The Builder needs an ApplicationModule before build, and
 * ApplicationScope marks the scope that its scoped bindings share.
 */
package com.honeywell.tools.ssclient.opintel.domain;

import com.honeywell.tools.ssclient.opintel.di.application.ApplicationModule;
import com.honeywell.tools.ssclient.opintel.di.application.ApplicationScope;

@ApplicationScope
public interface DomainComponent {

    GetDataPointsUseCase provideGetDataPointsUseCase();

    UpdateDataPointsUseCase provideUpdateDataPointsUseCase();

    interface Builder {

        Builder applicationModule(ApplicationModule appModule);

        DomainComponent build();
    }
}
