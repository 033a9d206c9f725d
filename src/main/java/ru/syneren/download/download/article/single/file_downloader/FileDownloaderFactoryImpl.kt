/*
 * Supplies downloaders by constructing a new FileDownloaderImpl on each create call.
 */
package ru.syneren.download.download.article.single.file_downloader

import io.adev.downloadfile.FileDownloader
import io.adev.downloadfile.FileDownloaderImpl

class FileDownloaderFactoryImpl : FileDownloaderFactory {
    override fun create(): FileDownloader = FileDownloaderImpl()
}
