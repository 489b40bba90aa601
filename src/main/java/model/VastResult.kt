package model

/**
 * A parsed VAST document: its ads in document order, and the Error URLs at its root, which are
 * the ones to call when the document holds no ad.
 */
data class VastResult(val ads: List<VastAd>, val errorUrls: List<String>)
