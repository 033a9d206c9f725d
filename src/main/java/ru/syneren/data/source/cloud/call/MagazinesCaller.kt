package ru.syneren.data.source.cloud.call

/**
 * Empty placeholder class; it declares nothing and adds no members to this package.
 */
private class MagazinesCaller {

}
