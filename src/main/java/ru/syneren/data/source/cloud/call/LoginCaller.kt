/*
 * Signs in by posting the login and the md5 argument as a form to the publisher settings endpoint,
 * then maps the reply into a LoginResponse.
 */
package ru.syneren.data.source.cloud.call

import java.io.IOException

import okhttp3.FormBody
import okhttp3.Request

import ru.syneren.data.source.cloud.call.client.getBaseUrl
import ru.syneren.data.source.cloud.call.client.callAndMap
import ru.syneren.data.source.cloud.map.mapLogin
import ru.syneren.data.source.rx.data_source.login.LoginResponse
import ru.syneren.publog.NapLoggerFabric

private val log = NapLoggerFabric.create(LoginCaller::class.java.simpleName)

/**
 * This class has no members; its simple name is the logger tag.
 */
private class LoginCaller {

}

@Throws(IOException::class)
fun callLogin(login: String, md5: String): LoginResponse =

        FormBody.Builder()
                .add("email_users",      login)
                .add("password",        md5)
                .build()
                .let{
                    Request.Builder()
                            .url("${getBaseUrl()}publisher-api/get-settings")
                            .post(it).build()
                }
                .callAndMap { mapLogin(it) }
