/*
 * Dagger member injector that fills DownloadService's queueManagerFactory field from a provider
 * supplied at creation.
 */
package ru.syneren.download;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.syneren.download.download.queue.QueueManagerFactory;

public final class DownloadService_MembersInjector implements MembersInjector<DownloadService> {
  private final Provider<QueueManagerFactory> queueManagerFactoryProvider;

  public DownloadService_MembersInjector(Provider<QueueManagerFactory> queueManagerFactoryProvider) {
    assert queueManagerFactoryProvider != null;
    this.queueManagerFactoryProvider = queueManagerFactoryProvider;
  }

  public static MembersInjector<DownloadService> create(Provider<QueueManagerFactory> queueManagerFactoryProvider) {
    return new DownloadService_MembersInjector(queueManagerFactoryProvider);
  }

  @Override
  public void injectMembers(DownloadService instance) {
    // Rejects a null target before touching the provider, so it fails without resolving any
    // dependency.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is queried on every injection; whether the same factory comes back each time
    // depends on the provider's binding.
    instance.queueManagerFactory = queueManagerFactoryProvider.get();
  }
}
