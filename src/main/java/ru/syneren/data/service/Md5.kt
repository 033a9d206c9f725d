package ru.syneren.data.service

import java.security.MessageDigest

/**
 * Lower-case hex MD5 of the UTF-8 bytes of the text.
 */
fun getMd5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
                .joinToString("") { String.format("%02x", it) }
