/*
 * Two steps must run in order: loadContent must return Success before show makes the view visible.
 * A failed fetch passes on the repository's error as text, and a file that does not decode gives
 * "ImageDecodeError". destroy only clears the drawable.
 */
package ads.ui

import ad.creative.CreativeRepositoryHolder
import android.content.Context
import android.graphics.BitmapFactory
import androidx.appcompat.widget.AppCompatImageView
import app.ad.AdResult
import app.ad.Destroyable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows an image creative: the image is fetched through the creative cache, decoded, and kept
 * hidden until show().
 */
class AdView(context: Context) : AppCompatImageView(context), Destroyable {

    init {
        scaleType = ScaleType.FIT_CENTER
        visibility = INVISIBLE
    }

    internal suspend fun loadContent(url: String): AdResult<Unit, String> {
        val file = when (val result = CreativeRepositoryHolder.getInstance().getCreativeFile(url)) {
            is AdResult.Success -> result.value
            is AdResult.Failure -> return AdResult.Failure(result.valueAsString())
        }
        // Decoding runs on the IO dispatcher, and setImageBitmap then runs back on the caller's
        // context, which must be the main thread because it touches the view.
        val bitmap = withContext(Dispatchers.IO) { BitmapFactory.decodeFile(file.path) }
            ?: return AdResult.Failure("ImageDecodeError")
        setImageBitmap(bitmap)
        return AdResult.Success(Unit)
    }

    fun show() {
        visibility = VISIBLE
    }

    override fun destroy() {
        setImageDrawable(null)
    }
}
