/*
 * Reasons a creative fetch or cached-file lookup can fail.
 */
package ad.creative

enum class CreativeLoadError {

    NoUrlError,

    CacheError,

    LoadTimeout,

    LoadHttpError,

    LoadError,
}
