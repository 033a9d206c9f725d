package ru.syneren.download.dependencies;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.adev.log_base.fabric.AbsLoggerFabric;

import javax.inject.Provider;

import ru.syneren.download.download.article.single.ArticleDownloaderFactory;
import ru.syneren.download.download.article.single.file_downloader.FileDownloaderFactory;

public final class DownloadModule_ProvideArticleDownloaderFactoryFactory
    implements Factory<ArticleDownloaderFactory> {
  private final DownloadModule module;

  private final Provider<AbsLoggerFabric> loggerProvider;

  private final Provider<FileDownloaderFactory> fileDownloaderFactoryProvider;

  public DownloadModule_ProvideArticleDownloaderFactoryFactory(
      DownloadModule module,
      Provider<AbsLoggerFabric> loggerProvider,
      Provider<FileDownloaderFactory> fileDownloaderFactoryProvider) {
    assert module != null;
    this.module = module;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert fileDownloaderFactoryProvider != null;
    this.fileDownloaderFactoryProvider = fileDownloaderFactoryProvider;
  }

  @Override
  public ArticleDownloaderFactory get() {
    return Preconditions.checkNotNull(
        module.provideArticleDownloaderFactory(loggerProvider.get(), fileDownloaderFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ArticleDownloaderFactory> create(
      DownloadModule module,
      Provider<AbsLoggerFabric> loggerProvider,
      Provider<FileDownloaderFactory> fileDownloaderFactoryProvider) {
    return new DownloadModule_ProvideArticleDownloaderFactoryFactory(module, loggerProvider, fileDownloaderFactoryProvider);
  }
}
