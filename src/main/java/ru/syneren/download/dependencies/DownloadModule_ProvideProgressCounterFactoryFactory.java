/*
 * Supplies a ProgressCounterFactory by taking a logger from the given provider and passing it to
 * DownloadModule.provideProgressCounterFactory, with a null result rejected.
 */
package ru.syneren.download.dependencies;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.adev.log_base.fabric.AbsLoggerFabric;

import javax.inject.Provider;

import ru.syneren.download.download.article.list.progress.ProgressCounterFactory;

public final class DownloadModule_ProvideProgressCounterFactoryFactory
    implements Factory<ProgressCounterFactory> {
  private final DownloadModule module;

  /**
   * Held as a provider, not a value, so the logger is fetched only when get runs; in the component
   * this is the memoized provider, so every call receives the same logger.
   */
  private final Provider<AbsLoggerFabric> loggerProvider;

  public DownloadModule_ProvideProgressCounterFactoryFactory(
      DownloadModule module, Provider<AbsLoggerFabric> loggerProvider) {
    assert module != null;
    this.module = module;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  /**
   * The logger is requested before the module method runs, so a failing logger provider stops the
   * call before the module is reached.
   */
  @Override
  public ProgressCounterFactory get() {
    return Preconditions.checkNotNull(
        module.provideProgressCounterFactory(loggerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProgressCounterFactory> create(
      DownloadModule module, Provider<AbsLoggerFabric> loggerProvider) {
    return new DownloadModule_ProvideProgressCounterFactoryFactory(module, loggerProvider);
  }
}
