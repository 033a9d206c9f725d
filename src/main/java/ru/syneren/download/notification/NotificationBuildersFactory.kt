/*
 * Empty class with a private constructor; its name tags the logger.
 */
package ru.syneren.download.notification

class NotificationBuildersFactory private constructor() {



}
