/*
 * Serves ad creatives over HTTP through the injected client, keeping media files in a private app
 * directory where each file is named by the MD5 hex of its URL. getCreativeFile returns a cached
 * non-empty file or downloads into a temp file and renames it into place, all under one 60-second
 * limit. getCreativeContent fetches text and caches nothing. tryCleanup runs cleanupCache on the
 * instance's own IO scope, removing temp and stale files, and every file when free space runs low.
 * Download and cache failures come back as CreativeLoadError values.
 */
package ad.creative

import logging.AdnLogger
import adn.util.md5Hex
import android.content.Context
import android.util.Log
import common.result.randomUuid
import app.ad.AdResult
import core.services.applyTimeout
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.ktor.util.cio.writeChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.copyAndClose
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.seconds

internal class CreativeRepositoryImpl(
    private val context: Context,
    private val httpClient: HttpClient
) : CreativeRepository {

    /**
     * Owned by this instance, so tryCleanup returns without waiting for the cleanup to finish.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Holds the last launched cleanup so tryCleanup can skip starting another while it still runs.
     */
    private var cleanupJob: Job? = null

    override suspend fun getCreativeFile(url: String): AdResult<File, CreativeLoadError> {
        return withContext(Dispatchers.IO) {
            // The limit covers both the cache lookup and the whole download; if it expires the
            // caller gets LoadTimeout.
            withTimeoutOrNull(loadTimeout) {
                getOrLoadMediaFile(url)
            } ?: AdResult.Failure(CreativeLoadError.LoadTimeout)
        }
    }

    override fun tryCleanup() {
        runCatching {
            val job = cleanupJob
            // A null or finished job both lead to a new launch, so a call made while a cleanup is
            // running does nothing.
            if (job?.isActive != true) {
                cleanupJob = scope.launch {
                    cleanupCache()
                }
            }
        }.onFailure { err ->
            AdnLogger.error(LOG_TAG, err)
        }
    }

    override suspend fun getCreativeContent(url: String): AdResult<String, CreativeLoadError> {
        return try {
            val request = HttpRequestBuilder().apply {
                url(url)
                // This request has its own 5000 ms limit, unlike getCreativeFile, which relies on
                // the outer 60-second bound.
                applyTimeout(timeoutMs = 5000)
                method = HttpMethod.Get
            }
            val response = HttpStatement(request, httpClient).execute()
            if (response.status.isSuccess()) {
                val bodyText = response.bodyAsText()
                AdResult.Success(bodyText)
            } else {
                AdResult.Failure(CreativeLoadError.LoadHttpError)
            }
        } catch (err: HttpRequestTimeoutException) {
            AdResult.Failure(CreativeLoadError.LoadTimeout)
        } catch (err: Exception) {
            AdResult.Failure(CreativeLoadError.LoadError)
        }
    }

    private fun cleanupCache() {
        runCatching {
            val cacheDir = getCacheDir() ?: return

            cacheDir.deleteMatching { file ->
                // Deletes temp files and files not modified for more than 7 days
                file.isTempName() || file.isExpired()
            }
            // If the cache is full, everything is deleted
            val availableSpace = cacheDir.freeSpace
            // The range starts at 1, so a zero reading leaves files alone. For example, 5 MB free
            // is below the 10485760-byte bound and wipes every file, cached creatives included,
            // while 20 MB free keeps them.
            if (availableSpace in 1..<1024 * 1024 * 10) {
                cacheDir.deleteMatching { it.isFile }
            }
        }.onFailure { err ->
            AdnLogger.error(LOG_TAG, err)
        }
    }

    private fun File.deleteMatching(filter: (File) -> Boolean) {
        // listFiles returns null when the directory can't be read, in which case nothing is
        // deleted; failed deletes are ignored.
        listFiles { file ->
            filter(file)
        }?.forEach {
            it.delete()
        }
    }

    private fun getCacheDir(): File? {
        return runCatching {
            // getDir creates the directory when it is missing; any failure is logged and becomes
            // null.
            context.getDir(VIDEO_DIR_NAME, Context.MODE_PRIVATE)
        }.onFailure { err ->
            AdnLogger.error(LOG_TAG, err)
        }.getOrNull()
    }

    private suspend fun getOrLoadMediaFile(url: String): AdResult<File, CreativeLoadError> {
        if (url.isEmpty()) return AdResult.Failure(CreativeLoadError.NoUrlError)
        val folder = getCacheDir() ?: return AdResult.Failure(CreativeLoadError.CacheError)
        val file = File(folder, url.md5Hex())
        // A zero-length file counts as missing and is downloaded again.
        if (file.exists() && file.length() > 0) {
            return AdResult.Success(file)
        }
        // Writing under a separate name means a partial download never appears under the final MD5
        // name that later lookups trust.
        val tmpFile = File(folder, TEMP_FILE_PREFIX + randomUuid())
        return try {
            val request = HttpRequestBuilder().apply {
                url(url)
                method = HttpMethod.Get
            }
            val response = HttpStatement(request, httpClient).execute()
            if (response.status.isSuccess()) {
                val byteReadChannel: ByteReadChannel = response.bodyAsChannel()
                val byteWriteChannel: ByteWriteChannel = tmpFile.writeChannel()
                byteReadChannel.copyAndClose(byteWriteChannel)
                // If the rename fails, the finally block discards the downloaded data and
                // CacheError is returned.
                if (tmpFile.renameTo(file)) AdResult.Success(file) else AdResult.Failure(CreativeLoadError.CacheError)
            } else {
                AdResult.Failure(CreativeLoadError.LoadHttpError)
            }
        } catch (err: Throwable) {
            Log.e(LOG_TAG, err.toString())
            AdResult.Failure(CreativeLoadError.LoadError)
        } finally {
            // Removes the temp file on every failure path; after a successful rename nothing is
            // left at this path.
            tmpFile.delete()
        }
    }

    private fun File.isExpired(): Boolean {
        val lastModified = lastModified()
        // A lastModified of 0 means the time is unknown, so such files never expire. A file last
        // modified 8 days ago (691200000 ms) exceeds 604800000 and is deleted.
        return lastModified > 0L && System.currentTimeMillis() - lastModified > EXPIRE_TIME
    }

    private fun File.isTempName(): Boolean {
        // Matches the marker anywhere in the name, not only as a prefix.
        return name.contains(TEMP_FILE_PREFIX)
    }

    companion object {

        private const val LOG_TAG = "VastMediaRepository"

        private const val VIDEO_DIR_NAME = "adn_assets"

        private const val TEMP_FILE_PREFIX = "TEMP"

        // 7 days
        private const val EXPIRE_TIME = 604800000L

        /**
         * Bounds each getCreativeFile call from start to end.
         */
        private val loadTimeout = 60.seconds
    }
}
