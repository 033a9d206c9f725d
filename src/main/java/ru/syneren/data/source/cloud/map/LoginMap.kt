/*
 * Maps a login response to a LoginResponse holding the login and one MagazineModel20 for each
 * entry of settings.magazines. Each model is built from the user's e-mail, login and roles and
 * from the first publisher. A failure with code -1 goes through defaultOnFailure, and any other
 * failure code throws InvalidLoginOrPasswordException.
 */
package ru.syneren.data.source.cloud.map

import ru.syneren.data.entity.magazine.MagazineModel20
import ru.syneren.data.source.cloud.call.extract.defaultOnFailure
import ru.syneren.data.source.cloud.call.extract.extractResult
import ru.syneren.data.source.cloud.exceptions.InvalidLoginOrPasswordException
import ru.syneren.data.source.rx.data_source.login.LoginResponse

internal fun mapLogin(input: String): LoginResponse = extractResult(input, onFailure = {
    // The server refuses the e-mail and password with its error; anything unreadable stays a failure
    if (it.code == -1) defaultOnFailure(it) else throw InvalidLoginOrPasswordException()
}).asJsonObject.run {
    val settings = this["settings"].asJsonObject
    val email = settings["email_users"].asString
    val login = settings["login_users"].asString
    val roles = settings["roles"].asInt
    // Only the first element of the publisher array is used, so every magazine shares that
    // publisher; an empty array makes this throw.
    val publisher = settings["publisher"].asJsonArray[0].asJsonObject
    val idPublisher = publisher["id_publisher"].asInt
    val namePublisher = publisher["name_publisher"].asString

    LoginResponse(
            login,
            settings["magazines"].asJsonArray.map {
                val magazine = it.asJsonObject
                MagazineModel20.addMagazineIfNeeded(
                        magazine["id_magazine"].asInt,
                        magazine["name_magazine"].asString,
                        email,
                        login,
                        roles,
                        idPublisher,
                        namePublisher)
            })
}
