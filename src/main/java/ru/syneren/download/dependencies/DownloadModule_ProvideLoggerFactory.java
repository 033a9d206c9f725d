/*
 * Exposes DownloadModule.provideLogger as a Factory of AbsLoggerFabric; this is the root binding
 * that the component's other download factories are given.
 */
package ru.syneren.download.dependencies;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.adev.log_base.fabric.AbsLoggerFabric;

public final class DownloadModule_ProvideLoggerFactory implements Factory<AbsLoggerFabric> {
  private final DownloadModule module;

  public DownloadModule_ProvideLoggerFactory(DownloadModule module) {
    assert module != null;
    this.module = module;
  }

  /**
   * Each call reaches the module again, and a null logger fails fast with a NullPointerException
   * carrying the message below.
   */
  @Override
  public AbsLoggerFabric get() {
    return Preconditions.checkNotNull(
        module.provideLogger(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AbsLoggerFabric> create(DownloadModule module) {
    return new DownloadModule_ProvideLoggerFactory(module);
  }
}
