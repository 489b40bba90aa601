/*
 * Lists the attach options a caller passes when loading an MRAID ad.
 */
package ads.mraid

enum class AttachMode {
    None,
    AttachToRoot
}
