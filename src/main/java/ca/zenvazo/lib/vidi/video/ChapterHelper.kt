/*
 * Turns a content package's timelines into back-to-back chapters, each starting where the previous
 * kept chapter ended.
 */
package ca.zenvazo.lib.vidi.video

import ca.zenvazo.lib.vidi.capi.packages.CapiContentPackage
import ca.zenvazo.lib.vidi.model.Chapter

class ChapterHelper(private val timelines: List<CapiContentPackage.TimeLine>) {
    /**
     * Returns null only for an empty timeline list, and an empty list when no content timeline has
     * a positive duration.
     */
    fun getChapters(): List<Chapter>? {
        return if (timelines.isNotEmpty()) {
            val chapters = mutableListOf<Chapter>()
            var position = 0
            var index = 0

            // Chapter numbers count every content timeline; start positions add up only positive durations
            timelines.filter { tl -> tl.type == "content" }.forEach { timeLine ->
                index += 1
                if (timeLine.duration > 0) {
                    // For example, content durations 30, 0, 20 give Chapter(1, 0, 30) and
                    // Chapter(3, 30, 20).
                    chapters.add(Chapter(index, position, timeLine.duration.toInt()))
                    position += timeLine.duration.toInt()
                }
            }

            chapters
        } else {
            null
        }
    }
}
