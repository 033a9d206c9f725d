/*
 * Holds the login and password pair passed as login request criteria.
 */
package ru.syneren.data.source.rx.data_source.login.criteria

class LoginCriteria(
        val login : String,
        val password : String
)
