/*
 * Chooses the cover best suited to a target size and orientation: the smallest one at least that
 * large in both dimensions, else the largest one, else the first cover regardless of orientation.
 */
package ru.syneren.data.service

import ru.syneren.data.entity.issue.IssueCoverModel

fun findOptimalIssueCover(optWidth: Int, optHeight: Int, covers: Collection<IssueCoverModel>, isLandscape: Boolean): IssueCoverModel? {

    return if (covers.isEmpty()) {
        null
    } else {
        findMinimalBigger(optWidth, optHeight, covers, isLandscape) ?:
                findMaximal(covers, isLandscape) ?:
                covers.first()
    }
}

/**
 * Ищет минимальное по ширине И высоте изображение, не меньшее требуемого
 * @param coverModels коллекция возможных вариантов обложки
 */
private fun findMinimalBigger(optWidth: Int, optHeight: Int, coverModels: Collection<IssueCoverModel>, land: Boolean): IssueCoverModel? {
    var optimalCoverModel: IssueCoverModel? = null
    var currWidth = Integer.MAX_VALUE
    var currHeight = Integer.MAX_VALUE

    for (coverModel in coverModels) {
        // A candidate must match the orientation, cover the target, and be strictly smaller than
        // the current pick in both width and height; for a 300x400 target, covers 600x800 and then
        // 400x500 end on 400x500.
        if (coverModel.isHor == land &&
                optWidth <= coverModel.w && coverModel.w < currWidth &&
                optHeight <= coverModel.h && coverModel.h < currHeight) {
            optimalCoverModel = coverModel
            currWidth = optimalCoverModel.w
            currHeight = optimalCoverModel.h
        }
    }
    return optimalCoverModel
}

private fun findMaximal(coverModels: Collection<IssueCoverModel>, land: Boolean): IssueCoverModel? {
    var optimalCoverModel: IssueCoverModel? = null
    var maxWidth = 0
    var maxHeight = 0

    for (coverModel in coverModels) {
        // Strict comparison on both sides means a cover that is wider but not taller than the
        // current pick is skipped, and ties keep the earlier cover.
        if (coverModel.isHor == land && coverModel.w > maxWidth && coverModel.h > maxHeight) {
            optimalCoverModel = coverModel
            maxWidth = optimalCoverModel.w
            maxHeight = optimalCoverModel.h
        }
    }
    return optimalCoverModel
}
