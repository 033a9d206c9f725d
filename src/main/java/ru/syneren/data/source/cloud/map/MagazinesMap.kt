/*
 * Rebuilds the magazine list from a settings response through MagazineModel20.addMagazineIfNeeded.
 * Unlike mapLogin, publisher here is a single object, and the user's e-mail, login and roles come
 * from AppInfo rather than from the response. The models therefore carry whatever AppInfo holds
 * when this runs.
 */
package ru.syneren.data.source.cloud.map

import ru.syneren.appinfo.AppInfo
import ru.syneren.data.entity.magazine.MagazineModel20
import ru.syneren.data.source.cloud.call.extract.extractResult

internal fun mapMagazines(input: String): List<MagazineModel20> = extractResult(input)
        .asJsonObject["settings"]
        .asJsonObject.run {
            val publisher = this["publisher"].asJsonObject
            val idPublisher = publisher["id_publisher"].asInt
            val namePublisher = publisher["name_publisher"].asString

            // One model is made per magazine entry, in array order.
            this["magazines"].asJsonArray.map {
                val magazine = it.asJsonObject
                MagazineModel20.addMagazineIfNeeded(
                        magazine["id_magazine"].asInt,
                        magazine["name_magazine"].asString,
                        AppInfo.userEmail,
                        AppInfo.userLogin,
                        AppInfo.roles,
                        idPublisher,
                        namePublisher)
            }
        }
