package model

/**
 * A <Creative> element of an ad, holding the Linear, NonLinearAds or Companion inside it.
 */
data class CreativeWrapper(val creative: Creative)
