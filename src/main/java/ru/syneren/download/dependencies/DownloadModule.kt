/*
 * Dagger module that wires the download pipeline as component-scoped singletons. A queue manager
 * factory sits on an issue download manager factory. That factory uses an articles list manager
 * factory, which in turn uses progress counter and article downloader factories. The article
 * downloader factory is backed by a file downloader factory. Dagger resolves the construction
 * order from the method parameters, so the order of the methods here does not matter.
 */
package ru.syneren.download.dependencies

import dagger.Module
import dagger.Provides
import io.adev.log_base.fabric.AbsLoggerFabric
import javax.inject.Singleton
import ru.syneren.download.download.article.list.ArticlesListDownloadManagerFactory
import ru.syneren.download.download.article.list.ArticlesListDownloadManagerFactoryImpl
import ru.syneren.download.download.article.list.progress.ProgressCounterFactory
import ru.syneren.download.download.article.list.progress.ProgressCounterFactoryImpl
import ru.syneren.download.download.article.single.ArticleDownloaderFactory
import ru.syneren.download.download.article.single.ArticleDownloaderFactoryImpl
import ru.syneren.download.download.article.single.file_downloader.FileDownloaderFactory
import ru.syneren.download.download.article.single.file_downloader.FileDownloaderFactoryImpl
import ru.syneren.download.download.issue.IssueDownloadManagerFactory
import ru.syneren.download.download.issue.IssueDownloadManagerFactoryImpl
import ru.syneren.download.download.queue.QueueManagerFactory
import ru.syneren.publog.NapLoggerFabric

@Module
internal class DownloadModule {

    @Provides
    @Singleton
    fun provideLogger(): AbsLoggerFabric = NapLoggerFabric

    @Provides
    @Singleton
    fun provideQueueManagerFactory(
        loggerFactory: AbsLoggerFabric,
        issueDownloadManagerFactory: IssueDownloadManagerFactory
    ): QueueManagerFactory = QueueManagerFactory(loggerFactory, issueDownloadManagerFactory)

    @Provides
    @Singleton
    fun provideIssueDownloadManagerFactory(
        loggerFactory: AbsLoggerFabric,
        articlesListDownloadManagerFactory: ArticlesListDownloadManagerFactory
    ): IssueDownloadManagerFactory =
        IssueDownloadManagerFactoryImpl(loggerFactory, articlesListDownloadManagerFactory)

    @Provides
    @Singleton
    fun provideArticlesListDownloadManagerFactory(
        loggerFactory: AbsLoggerFabric,
        progressCounterFactory: ProgressCounterFactory,
        articleDownloaderFactory: ArticleDownloaderFactory
    ): ArticlesListDownloadManagerFactory = ArticlesListDownloadManagerFactoryImpl(
        loggerFactory,
        progressCounterFactory,
        articleDownloaderFactory
    )

    @Provides
    @Singleton
    fun provideProgressCounterFactory(
        loggerFactory: AbsLoggerFabric
    ): ProgressCounterFactory = ProgressCounterFactoryImpl(loggerFactory)

    @Provides
    @Singleton
    fun provideArticleDownloaderFactory(
        loggerFactory: AbsLoggerFabric,
        fileDownloaderFactory: FileDownloaderFactory
    ): ArticleDownloaderFactory = ArticleDownloaderFactoryImpl(loggerFactory, fileDownloaderFactory)

    @Provides
    @Singleton
    fun provideFileDownloaderFactory(): FileDownloaderFactory = FileDownloaderFactoryImpl()
}
