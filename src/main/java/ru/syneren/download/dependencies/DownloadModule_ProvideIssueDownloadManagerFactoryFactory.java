package ru.syneren.download.dependencies;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.adev.log_base.fabric.AbsLoggerFabric;

import javax.inject.Provider;

import ru.syneren.download.download.article.list.ArticlesListDownloadManagerFactory;
import ru.syneren.download.download.issue.IssueDownloadManagerFactory;

/**
 * Supplies the module's IssueDownloadManagerFactory. It caches nothing: each get() calls the
 * provides method again with fresh provider values.
 */
public final class DownloadModule_ProvideIssueDownloadManagerFactoryFactory
    implements Factory<IssueDownloadManagerFactory> {
  private final DownloadModule module;

  private final Provider<AbsLoggerFabric> loggerProvider;

  private final Provider<ArticlesListDownloadManagerFactory> articlesListDownloadManagerFactoryProvider;

  public DownloadModule_ProvideIssueDownloadManagerFactoryFactory(
      DownloadModule module,
      Provider<AbsLoggerFabric> loggerProvider,
      Provider<ArticlesListDownloadManagerFactory> articlesListDownloadManagerFactoryProvider) {
    // These asserts run only with assertions enabled; otherwise a null argument fails later, in
    // get().
    assert module != null;
    this.module = module;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert articlesListDownloadManagerFactoryProvider != null;
    this.articlesListDownloadManagerFactoryProvider = articlesListDownloadManagerFactoryProvider;
  }

  @Override
  public IssueDownloadManagerFactory get() {
    // A null from the module method throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideIssueDownloadManagerFactory(loggerProvider.get(), articlesListDownloadManagerFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IssueDownloadManagerFactory> create(
      DownloadModule module,
      Provider<AbsLoggerFabric> loggerProvider,
      Provider<ArticlesListDownloadManagerFactory> articlesListDownloadManagerFactoryProvider) {
    return new DownloadModule_ProvideIssueDownloadManagerFactoryFactory(module, loggerProvider, articlesListDownloadManagerFactoryProvider);
  }
}
