package ads.model

/**
 * One creative of a composite ad: content is the HTML page or the image URL, url the click-through.
 */
class CompositeCreative(
    val type: CreativeType,
    val content: String,
    clickThrough: String,
    val clickTrackers: List<String>,
) {
    val url: String = clickThrough
}
