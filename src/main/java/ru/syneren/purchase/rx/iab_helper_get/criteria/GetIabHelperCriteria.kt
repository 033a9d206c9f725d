package ru.syneren.purchase.rx.iab_helper_get.criteria

/**
 * Требуется для выполнения инициализации [IabHelper]
 *
 * @param rsaKey Используемый в приложении RSA-ключ из аккаунта Google Play Market,
 * необходим для верификации покупки
 *
 */
data class GetIabHelperCriteria(val rsaKey: String)
