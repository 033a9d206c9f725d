/*
 * Declares the contract for obtaining FileDownloader instances on demand.
 */
package ru.syneren.download.download.article.single.file_downloader

import io.adev.downloadfile.FileDownloader

interface FileDownloaderFactory {

    fun create(): FileDownloader
}
