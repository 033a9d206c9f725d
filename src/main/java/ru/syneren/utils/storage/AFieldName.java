/*
 * Storage keys used by this utility layer; SavedInfo.init keeps the app version under VERSION.
 */
package ru.syneren.utils.storage;

public enum  AFieldName implements SavedInfo.FieldName {
    IS_LOG_IN_FILE_ENABLED, VERSION

}
