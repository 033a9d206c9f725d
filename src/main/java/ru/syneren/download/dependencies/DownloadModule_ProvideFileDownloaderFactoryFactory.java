/*
 * Adapts DownloadModule.provideFileDownloaderFactory to Dagger's Factory interface, so the
 * component can wrap it in its caching provider; this binding needs nothing but the module.
 */
package ru.syneren.download.dependencies;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.syneren.download.download.article.single.file_downloader.FileDownloaderFactory;

public final class DownloadModule_ProvideFileDownloaderFactoryFactory
    implements Factory<FileDownloaderFactory> {
  private final DownloadModule module;

  public DownloadModule_ProvideFileDownloaderFactoryFactory(DownloadModule module) {
    assert module != null;
    this.module = module;
  }

  /**
   * Calls the module on every request and turns a null result into a NullPointerException; any
   * caching comes from the component's DoubleCheck wrapper, not from here.
   */
  @Override
  public FileDownloaderFactory get() {
    return Preconditions.checkNotNull(
        module.provideFileDownloaderFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FileDownloaderFactory> create(DownloadModule module) {
    return new DownloadModule_ProvideFileDownloaderFactoryFactory(module);
  }
}
