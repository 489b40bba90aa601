package helpers

import model.MediaFile

internal class MediaFileComparator(
        private val sizeBudget: Double,
        private val duration: Long?,
        private val width: Int?,
        private val height: Int?
) : Comparator<MediaFile> {

    // The media file that wins more of the criteria sorts first.
    override fun compare(mf1: MediaFile, mf2: MediaFile): Int {
        // Width and height act as the reference size in both size checks; sizeBudget is subtracted
        // from the bitrate and duration estimate.
        val (firstWins, secondWins) = countMediaFileMatches(
                mf1, mf2, sizeBudget, duration, width, height
        )
        return secondWins.compareTo(firstWins)
    }
}
