/*
 * Dagger singleton component that builds the DownloadModule graph and injects it into
 * DownloadService.
 */
package ru.syneren.download.dependencies

import dagger.Component
import javax.inject.Singleton
import ru.syneren.download.DownloadService

@Singleton
@Component(modules = [DownloadModule::class])
internal interface DownloadComponent {
    fun inject(service: DownloadService)
}
