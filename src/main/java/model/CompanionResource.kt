package model

/**
 * What a companion shows. [value] is what its renderer loads: the image URL for a renderable
 * image, HTML markup for every other kind.
 */
sealed class CompanionResource {
    abstract val value: String

    /** A StaticResource; only an image type is renderable, others are run as a script. */
    data class Image(val url: String, val creativeType: String?) : CompanionResource() {
        val isRenderable: Boolean
            get() = creativeType?.startsWith("image/", ignoreCase = true) ?: false

        override val value: String
            get() = if (isRenderable) url else "<script src=\"$url\"></script>"
    }

    /** An HTMLResource: the markup itself. */
    data class Html(override val value: String) : CompanionResource()

    /** An IFrameResource: a page shown in a full-size frame. */
    data class IFrame(val url: String) : CompanionResource() {
        override val value: String
            get() = "<iframe src=\"$url\" style=\"border:0;width:100%;height:100%\"></iframe>"
    }
}
