package ru.syneren.data.source.cloud.call.client

val baseUrl: String
    get() = BaseUrlUtils.getBaseUrl()
