/*
 * Supplies a QueueManagerFactory to Dagger by calling the module's provideQueueManagerFactory with
 * a logger and an IssueDownloadManagerFactory taken from their providers. The constructor only
 * stores the module and the two providers, and nothing is built until get runs. Each get call asks
 * both providers again and calls the module once. create is the static entry that builds the
 * factory from the same three arguments.
 */
package ru.syneren.download.dependencies;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.adev.log_base.fabric.AbsLoggerFabric;

import javax.inject.Provider;

import ru.syneren.download.download.issue.IssueDownloadManagerFactory;
import ru.syneren.download.download.queue.QueueManagerFactory;

public final class DownloadModule_ProvideQueueManagerFactoryFactory
    implements Factory<QueueManagerFactory> {
  private final DownloadModule module;

  private final Provider<AbsLoggerFabric> loggerProvider;

  private final Provider<IssueDownloadManagerFactory> issueDownloadManagerFactoryProvider;

  public DownloadModule_ProvideQueueManagerFactoryFactory(
      DownloadModule module,
      Provider<AbsLoggerFabric> loggerProvider,
      Provider<IssueDownloadManagerFactory> issueDownloadManagerFactoryProvider) {
    // The asserts check arguments only when Java assertions are enabled; otherwise a null is
    // stored as given.
    assert module != null;
    this.module = module;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert issueDownloadManagerFactoryProvider != null;
    this.issueDownloadManagerFactoryProvider = issueDownloadManagerFactoryProvider;
  }

  @Override
  public QueueManagerFactory get() {
    // A null from the module fails here with the message below, so it never reaches the code being
    // injected.
    return Preconditions.checkNotNull(
        module.provideQueueManagerFactory(loggerProvider.get(), issueDownloadManagerFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<QueueManagerFactory> create(
      DownloadModule module,
      Provider<AbsLoggerFabric> loggerProvider,
      Provider<IssueDownloadManagerFactory> issueDownloadManagerFactoryProvider) {
    return new DownloadModule_ProvideQueueManagerFactoryFactory(module, loggerProvider, issueDownloadManagerFactoryProvider);
  }
}
