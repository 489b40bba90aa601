/*
 * Holds the optional display settings for an ad layout as one value object: a background color, a
 * force-skip flag, and configs for each button and the progress bar. Every property is nullable
 * and defaults to null, so a caller sets only what it needs. Equality, hashing and text output are
 * written by hand over all eight fields.
 */
package ad.display

class AdLayoutConfig(
    val backgroundColor: Int? = null,
    val forceSkip: Boolean? = null,
    val closeButton: CloseButtonConfig? = null,
    val skipButton: SkipButtonConfig? = null,
    val muteButton: SkipButtonBase? = null,
    val informationButton: SkipButtonBase? = null,
    val learnMoreButton: LearnMoreButtonConfig? = null,
    val progressbar: ProgressbarConfig? = null
) {
    /**
     * Compares field by field with !=, so each nested button config is compared through its own
     * equals. Two separately built configs with equal parts are therefore equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdLayoutConfig) return false

        if (backgroundColor != other.backgroundColor) return false
        if (forceSkip != other.forceSkip) return false
        if (closeButton != other.closeButton) return false
        if (skipButton != other.skipButton) return false
        if (muteButton != other.muteButton) return false
        if (informationButton != other.informationButton) return false
        if (learnMoreButton != other.learnMoreButton) return false
        if (progressbar != other.progressbar) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds each field's hash with multiplier 31 and uses 0 for null, so configs that are
        // equal under equals also hash alike. For example, a config with every field null hashes
        // to 0.
        var result = backgroundColor?.hashCode() ?: 0
        result = 31 * result + (forceSkip?.hashCode() ?: 0)
        result = 31 * result + (closeButton?.hashCode() ?: 0)
        result = 31 * result + (skipButton?.hashCode() ?: 0)
        result = 31 * result + (muteButton?.hashCode() ?: 0)
        result = 31 * result + (informationButton?.hashCode() ?: 0)
        result = 31 * result + (learnMoreButton?.hashCode() ?: 0)
        result = 31 * result + (progressbar?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AdLayoutConfig(backgroundColor=$backgroundColor, forceSkip=$forceSkip, closeButton=$closeButton, skipButton=$skipButton, muteButton=$muteButton, informationButton=$informationButton, learnMoreButton=$learnMoreButton, progressbar=$progressbar)"
    }


}
