/*
 * Fills the five dependency fields of a DistributionJobJar through Dagger's MembersInjector
 * contract. The Providers are handed in once, through create or the constructor, and kept. Each
 * injectMembers call then pulls one value from every Provider and writes it straight into the
 * target through the static inject methods. Those static methods also let a caller set a single
 * field with a ready value, bypassing the Providers. Because the fields are assigned directly, the
 * target's fields must be non-final and visible from this package.
 */
package com.honeywell.tools.ssclient.opintel.jobjar;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.distributors.ExternalGatewayDistributor;
import com.honeywell.tools.ssclient.opintel.datapoints.distributors.ExternalTelemetryDistributor;
import com.honeywell.tools.ssclient.opintel.domain.PruneDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.UpdateDataPointsUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DistributionJobJar_MembersInjector implements MembersInjector<DistributionJobJar> {
  /**
   * Each Provider is stored rather than resolved, so no dependency is obtained until injectMembers
   * runs.
   */
  private final Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider;

  private final Provider<UpdateDataPointsUseCase> mUpdateDataPointsUseCaseProvider;

  private final Provider<PruneDataPointsUseCase> mPruneDataPointsUseCaseProvider;

  private final Provider<ExternalTelemetryDistributor> mExternalTelemetryDistributorProvider;

  private final Provider<ExternalGatewayDistributor> mExternalGatewayDistributorProvider;

  public DistributionJobJar_MembersInjector(
      Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider,
      Provider<UpdateDataPointsUseCase> mUpdateDataPointsUseCaseProvider,
      Provider<PruneDataPointsUseCase> mPruneDataPointsUseCaseProvider,
      Provider<ExternalTelemetryDistributor> mExternalTelemetryDistributorProvider,
      Provider<ExternalGatewayDistributor> mExternalGatewayDistributorProvider) {
    this.mOpIntelAppSettingsProvider = mOpIntelAppSettingsProvider;
    this.mUpdateDataPointsUseCaseProvider = mUpdateDataPointsUseCaseProvider;
    this.mPruneDataPointsUseCaseProvider = mPruneDataPointsUseCaseProvider;
    this.mExternalTelemetryDistributorProvider = mExternalTelemetryDistributorProvider;
    this.mExternalGatewayDistributorProvider = mExternalGatewayDistributorProvider;
  }

  /**
   * Builds the same object as the constructor but returns it typed as the interface, so callers
   * depend only on MembersInjector<DistributionJobJar>.
   */
  public static MembersInjector<DistributionJobJar> create(
      Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider,
      Provider<UpdateDataPointsUseCase> mUpdateDataPointsUseCaseProvider,
      Provider<PruneDataPointsUseCase> mPruneDataPointsUseCaseProvider,
      Provider<ExternalTelemetryDistributor> mExternalTelemetryDistributorProvider,
      Provider<ExternalGatewayDistributor> mExternalGatewayDistributorProvider) {
    return new DistributionJobJar_MembersInjector(mOpIntelAppSettingsProvider,
        mUpdateDataPointsUseCaseProvider, mPruneDataPointsUseCaseProvider,
        mExternalTelemetryDistributorProvider, mExternalGatewayDistributorProvider);
  }

  /**
   * Calls get() once on every Provider per call, in a fixed order: settings, update, prune,
   * telemetry, gateway. Whether each get() yields a new object or a shared one is decided by the
   * Provider, not here. A null instance fails with NullPointerException at the first assignment,
   * after the settings Provider has already been queried.
   */
  @Override
  public void injectMembers(DistributionJobJar instance) {
    injectMOpIntelAppSettings(instance, mOpIntelAppSettingsProvider.get());
    injectMUpdateDataPointsUseCase(instance, mUpdateDataPointsUseCaseProvider.get());
    injectMPruneDataPointsUseCase(instance, mPruneDataPointsUseCaseProvider.get());
    injectMExternalTelemetryDistributor(instance, mExternalTelemetryDistributorProvider.get());
    injectMExternalGatewayDistributor(instance, mExternalGatewayDistributorProvider.get());
  }

  /**
   * Stores the value exactly as given, with no null check. The four methods below follow the same
   * pattern, one field each.
   */
  public static void injectMOpIntelAppSettings(DistributionJobJar instance,
      OpIntelAppSettings mOpIntelAppSettings) {
    instance.mOpIntelAppSettings = mOpIntelAppSettings;
  }

  public static void injectMUpdateDataPointsUseCase(DistributionJobJar instance,
      UpdateDataPointsUseCase mUpdateDataPointsUseCase) {
    instance.mUpdateDataPointsUseCase = mUpdateDataPointsUseCase;
  }

  public static void injectMPruneDataPointsUseCase(DistributionJobJar instance,
      PruneDataPointsUseCase mPruneDataPointsUseCase) {
    instance.mPruneDataPointsUseCase = mPruneDataPointsUseCase;
  }

  public static void injectMExternalTelemetryDistributor(DistributionJobJar instance,
      ExternalTelemetryDistributor mExternalTelemetryDistributor) {
    instance.mExternalTelemetryDistributor = mExternalTelemetryDistributor;
  }

  public static void injectMExternalGatewayDistributor(DistributionJobJar instance,
      ExternalGatewayDistributor mExternalGatewayDistributor) {
    instance.mExternalGatewayDistributor = mExternalGatewayDistributor;
  }
}
