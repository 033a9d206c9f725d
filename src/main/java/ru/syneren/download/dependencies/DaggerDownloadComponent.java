/*
 * Builds the download object graph from one DownloadModule and uses it to fill in a
 * DownloadService. initialize wires one memoizing provider per module binding, in dependency
 * order. The logger feeds every later binding. The file downloader feeds the article downloader,
 * which feeds the articles-list manager along with the progress counter. That manager feeds the
 * issue manager, the issue manager feeds the queue manager, and the queue manager's provider is
 * what the service's members injector receives. Each provider creates its value on first use and
 * returns that same instance afterwards, so everything in one component shares one logger and one
 * of each factory.
 */
package ru.syneren.download.dependencies;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.adev.log_base.fabric.AbsLoggerFabric;

import javax.inject.Provider;

import ru.syneren.download.DownloadService;
import ru.syneren.download.DownloadService_MembersInjector;
import ru.syneren.download.download.article.list.ArticlesListDownloadManagerFactory;
import ru.syneren.download.download.article.list.progress.ProgressCounterFactory;
import ru.syneren.download.download.article.single.ArticleDownloaderFactory;
import ru.syneren.download.download.article.single.file_downloader.FileDownloaderFactory;
import ru.syneren.download.download.issue.IssueDownloadManagerFactory;
import ru.syneren.download.download.queue.QueueManagerFactory;

public final class DaggerDownloadComponent implements DownloadComponent {
  private Provider<AbsLoggerFabric> provideLoggerProvider;

  private Provider<ProgressCounterFactory> provideProgressCounterFactoryProvider;

  private Provider<FileDownloaderFactory> provideFileDownloaderFactoryProvider;

  private Provider<ArticleDownloaderFactory> provideArticleDownloaderFactoryProvider;

  private Provider<ArticlesListDownloadManagerFactory>
      provideArticlesListDownloadManagerFactoryProvider;

  private Provider<IssueDownloadManagerFactory> provideIssueDownloadManagerFactoryProvider;

  private Provider<QueueManagerFactory> provideQueueManagerFactoryProvider;

  private MembersInjector<DownloadService> downloadServiceMembersInjector;

  /**
   * Reached only through Builder.build, which always supplies a non-null module before initialize
   * reads it.
   */
  private DaggerDownloadComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static DownloadComponent create() {
    return builder().build();
  }

  /**
   * Assignment order matters: each factory captures the provider fields passed to it at creation,
   * so a field used before it is assigned would be passed as null, and the sub-factory asserts
   * catch that only when assertions are enabled.
   */
  private void initialize(final Builder builder) {

    // DoubleCheck.provider makes the wrapped module method run at most once; every later get
    // returns the cached instance.
    this.provideLoggerProvider =
        DoubleCheck.provider(DownloadModule_ProvideLoggerFactory.create(builder.downloadModule));

    this.provideProgressCounterFactoryProvider =
        DoubleCheck.provider(
            DownloadModule_ProvideProgressCounterFactoryFactory.create(
                builder.downloadModule, provideLoggerProvider));

    this.provideFileDownloaderFactoryProvider =
        DoubleCheck.provider(
            DownloadModule_ProvideFileDownloaderFactoryFactory.create(builder.downloadModule));

    this.provideArticleDownloaderFactoryProvider =
        DoubleCheck.provider(
            DownloadModule_ProvideArticleDownloaderFactoryFactory.create(
                builder.downloadModule, provideLoggerProvider, provideFileDownloaderFactoryProvider));

    this.provideArticlesListDownloadManagerFactoryProvider =
        DoubleCheck.provider(
            DownloadModule_ProvideArticlesListDownloadManagerFactoryFactory.create(
                builder.downloadModule,
                provideLoggerProvider,
                provideProgressCounterFactoryProvider,
                provideArticleDownloaderFactoryProvider));

    this.provideIssueDownloadManagerFactoryProvider =
        DoubleCheck.provider(
            DownloadModule_ProvideIssueDownloadManagerFactoryFactory.create(
                builder.downloadModule,
                provideLoggerProvider,
                provideArticlesListDownloadManagerFactoryProvider));

    this.provideQueueManagerFactoryProvider =
        DoubleCheck.provider(
            DownloadModule_ProvideQueueManagerFactoryFactory.create(
                builder.downloadModule,
                provideLoggerProvider,
                provideIssueDownloadManagerFactoryProvider));

    // The injector is built only over the queue-manager provider; the other bindings reach the
    // service only through that chain.
    this.downloadServiceMembersInjector =
        DownloadService_MembersInjector.create(provideQueueManagerFactoryProvider);
  }

  /**
   * Fills the injected members of a service created elsewhere; nothing is constructed here beyond
   * what the providers lazily create.
   */
  @Override
  public void inject(DownloadService service) {
    downloadServiceMembersInjector.injectMembers(service);
  }

  public static final class Builder {
    private DownloadModule downloadModule;

    private Builder() {}

    /**
     * Falls back to a default DownloadModule when none was supplied, which is how create() works
     * without arguments.
     */
    public DownloadComponent build() {
      if (downloadModule == null) {
        this.downloadModule = new DownloadModule();
      }
      return new DaggerDownloadComponent(this);
    }

    /**
     * A null module is rejected at once with a NullPointerException rather than silently replaced
     * by the default.
     */
    public Builder downloadModule(DownloadModule downloadModule) {
      this.downloadModule = Preconditions.checkNotNull(downloadModule);
      return this;
    }
  }
}
