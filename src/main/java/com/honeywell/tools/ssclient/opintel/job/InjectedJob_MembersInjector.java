/*
 * Dagger members injector that fills the three protected dependency fields of an InjectedJob. It
 * keeps one Provider per field. injectMembers asks each provider for a value with get() and
 * assigns it through a static per-field helper, in the order settings, collection jar,
 * distribution jar. The static helpers can also be called on their own to set a single field.
 * Nothing is checked for null, so whatever a provider returns is stored.
 */
package com.honeywell.tools.ssclient.opintel.job;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.jobjar.CollectionJobJar;
import com.honeywell.tools.ssclient.opintel.jobjar.DistributionJobJar;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InjectedJob_MembersInjector implements MembersInjector<InjectedJob> {
  private final Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider;

  private final Provider<CollectionJobJar> mCollectionJobJarProvider;

  private final Provider<DistributionJobJar> mDistributionJobJarProvider;

  public InjectedJob_MembersInjector(
      Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider,
      Provider<CollectionJobJar> mCollectionJobJarProvider,
      Provider<DistributionJobJar> mDistributionJobJarProvider) {
    this.mOpIntelAppSettingsProvider = mOpIntelAppSettingsProvider;
    this.mCollectionJobJarProvider = mCollectionJobJarProvider;
    this.mDistributionJobJarProvider = mDistributionJobJarProvider;
  }

  public static MembersInjector<InjectedJob> create(
      Provider<OpIntelAppSettings> mOpIntelAppSettingsProvider,
      Provider<CollectionJobJar> mCollectionJobJarProvider,
      Provider<DistributionJobJar> mDistributionJobJarProvider) {
    return new InjectedJob_MembersInjector(
        mOpIntelAppSettingsProvider, mCollectionJobJarProvider, mDistributionJobJarProvider);
  }

  @Override
  public void injectMembers(InjectedJob instance) {
    // Each injectMembers call runs get() again, so whether jobs share one instance depends on how
    // the provider is scoped.
    injectMOpIntelAppSettings(instance, mOpIntelAppSettingsProvider.get());
    injectMCollectionJobJar(instance, mCollectionJobJarProvider.get());
    injectMDistributionJobJar(instance, mDistributionJobJarProvider.get());
  }

  public static void injectMOpIntelAppSettings(
      InjectedJob instance, OpIntelAppSettings mOpIntelAppSettings) {
    // Writing the field directly compiles because this injector is in the same package as
    // InjectedJob, and protected members are visible within their package.
    instance.mOpIntelAppSettings = mOpIntelAppSettings;
  }

  public static void injectMCollectionJobJar(
      InjectedJob instance, CollectionJobJar mCollectionJobJar) {
    instance.mCollectionJobJar = mCollectionJobJar;
  }

  public static void injectMDistributionJobJar(
      InjectedJob instance, DistributionJobJar mDistributionJobJar) {
    instance.mDistributionJobJar = mDistributionJobJar;
  }
}
