/*
 * Reads an issue's XML descriptor from a napint root, or else a folio root, and builds bounds from
 * its first target dimension. The orientation value decides which of the landscape and portrait
 * bounds are non-null. A missing or empty targetDimensions gives two nulls.
 */
package ru.syneren.data.source.cloud.map

import java.util.regex.Pattern
import org.json.JSONObject
import org.json.XML
import ru.syneren.data.entity.issue.IssueBoundsModel
import ru.syneren.data.utils.JSONUtils

fun mapIssueBounds(input: String): Pair<IssueBoundsModel?, IssueBoundsModel?> {
    var source = input
    // Ampersands and zeros are swapped for marker strings before XML.toJSONObject and restored in
    // the JSON text afterwards, so the converter sees neither; every occurrence is replaced in
    // both directions.
    source = source.replace(Pattern.quote("&").toRegex(), "1a1n1d1")
    source = source.replace(Pattern.quote("0").toRegex(), "1z1e1r1o1")
    var json = XML.toJSONObject(source).toString()
    json = json.replace(Pattern.quote("1a1n1d1").toRegex(), "&")
    json = json.replace(Pattern.quote("1z1e1r1o1").toRegex(), "0")
    var xml = JSONObject(json)
    if (xml.has("napint")) {
        xml = xml.getJSONObject("napint")
    } else {
        xml = xml.optJSONObject("folio")
    }
    val orientation = xml.getString("orientation")
    val supportLndscp = orientation == "landscape" || orientation == "always"
    val supportPrtrt = orientation == "portrait" || orientation == "always"
    val targetDimenArray = JSONUtils.getArrayJSONParam(xml, "targetDimensions")
    if (targetDimenArray == null || targetDimenArray.length() == 0) return null to null

    val targetDimension = targetDimenArray.getJSONObject(0)
    val dimension = targetDimension.getJSONObject("targetDimension")
    // optInt yields 0 when the attribute is absent.
    val wideDimension = dimension.optInt("wideDimension")
    val narrowDimension = dimension.optInt("narrowDimension")


    val landscapeBounds = if (supportLndscp) {
        IssueBoundsModel.create(wideDimension, narrowDimension, true)
    } else null
    val portraitBounds = if (supportPrtrt) {
        IssueBoundsModel.create(wideDimension, narrowDimension, false)
    } else null

    return landscapeBounds to portraitBounds
}
