package ru.syneren.download.dependencies;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.adev.log_base.fabric.AbsLoggerFabric;

import javax.inject.Provider;

import ru.syneren.download.download.article.list.ArticlesListDownloadManagerFactory;
import ru.syneren.download.download.article.list.progress.ProgressCounterFactory;
import ru.syneren.download.download.article.single.ArticleDownloaderFactory;

/**
 * Supplies the module's ArticlesListDownloadManagerFactory. It caches nothing: each get() calls
 * the provides method again with fresh values from the three providers.
 */
public final class DownloadModule_ProvideArticlesListDownloadManagerFactoryFactory
    implements Factory<ArticlesListDownloadManagerFactory> {
  private final DownloadModule module;

  private final Provider<AbsLoggerFabric> loggerProvider;

  private final Provider<ProgressCounterFactory> progressCounterFactoryProvider;

  private final Provider<ArticleDownloaderFactory> articleDownloaderFactoryProvider;

  public DownloadModule_ProvideArticlesListDownloadManagerFactoryFactory(
      DownloadModule module,
      Provider<AbsLoggerFabric> loggerProvider,
      Provider<ProgressCounterFactory> progressCounterFactoryProvider,
      Provider<ArticleDownloaderFactory> articleDownloaderFactoryProvider) {
    // These asserts run only with assertions enabled. Without them a null argument is stored here
    // and fails later, in get().
    assert module != null;
    this.module = module;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert progressCounterFactoryProvider != null;
    this.progressCounterFactoryProvider = progressCounterFactoryProvider;
    assert articleDownloaderFactoryProvider != null;
    this.articleDownloaderFactoryProvider = articleDownloaderFactoryProvider;
  }

  @Override
  public ArticlesListDownloadManagerFactory get() {
    // The providers are resolved in parameter order before the module method runs. A null result
    // throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideArticlesListDownloadManagerFactory(loggerProvider.get(), progressCounterFactoryProvider.get(), articleDownloaderFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as the constructor, but returns the result typed as Factory.
   */
  public static Factory<ArticlesListDownloadManagerFactory> create(
      DownloadModule module,
      Provider<AbsLoggerFabric> loggerProvider,
      Provider<ProgressCounterFactory> progressCounterFactoryProvider,
      Provider<ArticleDownloaderFactory> articleDownloaderFactoryProvider) {
    return new DownloadModule_ProvideArticlesListDownloadManagerFactoryFactory(module, loggerProvider, progressCounterFactoryProvider, articleDownloaderFactoryProvider);
  }
}
