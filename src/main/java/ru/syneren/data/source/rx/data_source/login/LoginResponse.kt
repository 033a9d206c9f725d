/*
 * Login result holding the user's login and its list of magazines.
 */
package ru.syneren.data.source.rx.data_source.login

import ru.syneren.data.entity.magazine.MagazineModel20

data class LoginResponse(
        val userLogin: String,
        val magazines: List<MagazineModel20>) {
}
