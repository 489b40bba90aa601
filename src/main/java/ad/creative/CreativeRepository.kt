package ad.creative

import app.ad.AdResult
import java.io.File

/**
 * Fetches creatives: media files into the on-disk cache, text documents (such as a wrapper's
 * VAST) straight from the network.
 */
interface CreativeRepository {
    suspend fun getCreativeFile(url: String): AdResult<File, CreativeLoadError>

    suspend fun getCreativeContent(url: String): AdResult<String, CreativeLoadError>

    /** Removes temp files, expired files, and every file when free space is low. */
    fun tryCleanup()
}
