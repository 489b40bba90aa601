/*
 * Models the analytics events raised over an ad's lifecycle: load success or failure, shown,
 * click, transition, close and show error. Each event gets a fresh id and timestamp when it is
 * constructed and carries a placement. It also holds mutable correlation data: a request id set
 * from outside, and bid fields copied from an AdData by applyBidData. Callers must call
 * applyBidData before the event is read if bid details should be attached. Subclass equality and
 * hashing use only each subclass's constructor fields, so these shared generated and mutable
 * values never affect comparisons.
 */
package ad.display

import app.ad.AdContent
import app.ad.ClickCoordinate
import app.ad.TaskState
import common.result.currentTimestamp
import common.result.randomUuid
import io.voodoo.adn.sdk.open.AdnAdPlacement
import yi.EventType

/**
 * eventId and timestamp take new values for every instance. Two otherwise identical events
 * therefore differ in id, yet they still compare equal under the subclasses' equals.
 */
sealed class AdEvent(
  val type: EventType,
  val placement: AdnAdPlacement,
  val eventId: String = randomUuid(),
  val timestamp: String = currentTimestamp()
) {
  /**
   * Kept private behind the explicit getRequestId and setRequestId functions. It starts as null
   * and applyBidData never changes it.
   */
  private var requestId: String? = null
  /**
   * The bid fields can only be read from outside. applyBidData is their only writer, and each one
   * stays null until that function runs with non-null ad data.
   */
  var bidId: String? = null
    private set
  var misaDex: String? = null
    private set
  var bidSource: String? = null
    private set

 /**
  * Reported with the same AD_ERROR type as AdLoadError, so the two can be told apart only by their
  * class, not by their type.
  */
 class AdShowError(
    placement: AdnAdPlacement,
    private val assetType: AdContent?,
    val timeSinceShown: Long?,
    val error: String?
  ) : AdEvent(
    EventType.AD_ERROR,
    placement
  ) {
    /**
     * Compares only constructor fields. A show error with the same placement, asset type, timing
     * and message equals another one even when its eventId, timestamp, request id or bid fields
     * differ.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is AdShowError) return false

      if (placement != other.placement) return false
      if (assetType != other.assetType) return false
      if (timeSinceShown != other.timeSinceShown) return false
      if (error != other.error) return false

      return true
    }

    override fun hashCode(): Int {
      var result = placement.hashCode()
      // A nullable field adds 0 when it is null. This matches equals, which treats two nulls as
      // equal, so equal events always hash alike.
      result = 31 * result + (assetType?.hashCode() ?: 0)
      result = 31 * result + (timeSinceShown?.hashCode() ?: 0)
      result = 31 * result + (error?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String {
      return "AdShowError(placement=$placement, assetType=$assetType, timeSinceShown=$timeSinceShown, error=$error)"
    }
  }

  /**
   * Unlike AdShowError, assetType is required here, while the click coordinate and time since
   * shown may be null.
   */
  class AdClick(
    placement: AdnAdPlacement,
    val assetType: AdContent,
    val clickCoordinate: ClickCoordinate?,
    val timeSinceShown: Long?
  ) : AdEvent(EventType.AD_CLICK, placement) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is AdClick) return false

      if (placement != other.placement) return false
      if (assetType != other.assetType) return false
      if (clickCoordinate != other.clickCoordinate) return false
      if (timeSinceShown != other.timeSinceShown) return false

      return true
    }

    override fun hashCode(): Int {
      var result = placement.hashCode()
      result = 31 * result + assetType.hashCode()
      result = 31 * result + (clickCoordinate?.hashCode() ?: 0)
      result = 31 * result + (timeSinceShown?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String {
      return "AdClick(placement=$placement, assetType=$assetType, clickCoordinate=$clickCoordinate, timeSinceShown=$timeSinceShown)"
    }
  }


  class AdClose(
    placement: AdnAdPlacement,
    val timeSinceShown: Long?
  ) : AdEvent(
    EventType.AD_CLOSE, placement
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is AdClose) return false

      if (placement != other.placement) return false
      if (timeSinceShown != other.timeSinceShown) return false

      return true
    }

    override fun hashCode(): Int {
      var result = placement.hashCode()
      result = 31 * result + (timeSinceShown?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String {
      return "AdClose(placement=$placement, timeSinceShown=$timeSinceShown)"
    }
  }

  class AdTransition(
    placement: AdnAdPlacement,
    val autoTransition: Boolean,
    val assetRenderState: TaskState,
    val timeSinceShown: Long?,
  ) : AdEvent(
    EventType.AD_TRANSITION,
    placement
  ) {
    /**
     * Equality includes the render state and the auto flag, so the same placement with a different
     * task state counts as a separate event.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is AdTransition) return false

      if (placement != other.placement) return false
      if (autoTransition != other.autoTransition) return false
      if (assetRenderState != other.assetRenderState) return false
      if (timeSinceShown != other.timeSinceShown) return false

      return true
    }

    override fun hashCode(): Int {
      var result = placement.hashCode()
      result = 31 * result + autoTransition.hashCode()
      result = 31 * result + assetRenderState.hashCode()
      result = 31 * result + (timeSinceShown?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String {
      return "AdTransition(placement=$placement, autoTransition=$autoTransition, assetRenderState=$assetRenderState, timeSinceShown=$timeSinceShown)"
    }
  }

  /**
   * Carries nothing beyond the placement, so all AdShown events for one placement are equal and
   * share a hash.
   */
  class AdShown(
    placement: AdnAdPlacement
  ) : AdEvent(
    EventType.AD_SHOWN,
    placement
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is AdShown) return false

      return placement == other.placement
    }

    override fun hashCode(): Int {
      return placement.hashCode()
    }

    override fun toString(): String {
      return "AdShown(placement=$placement)"
    }
  }

  /**
   * Unlike AdShowError, error cannot be null here, so hashCode calls error.hashCode() directly
   * without a null fallback.
   */
  class AdLoadError(
    placement: AdnAdPlacement,
    val loadingTime: Long?,
    val error:String,

    ) : AdEvent(
    EventType.AD_ERROR,
    placement) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is AdLoadError) return false

      if (placement != other.placement) return false
      if (loadingTime != other.loadingTime) return false
      if (error != other.error) return false

      return true
    }

    override fun hashCode(): Int {
      var result = placement.hashCode()
      result = 31 * result + (loadingTime?.hashCode() ?: 0)
      result = 31 * result + error.hashCode()
      return result
    }

    override fun toString(): String {
      return "AdLoadError(placement=$placement, loadingTime=$loadingTime, error=$error)"
    }
  }

  class AdLoaded(
    placement: AdnAdPlacement,
    val loadingTime: Long?
  ) : AdEvent(
    EventType.AD_LOADED,
    placement
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is AdLoaded) return false

      if (placement != other.placement) return false
      if (loadingTime != other.loadingTime) return false

      return true
    }

    override fun hashCode(): Int {
      var result = placement.hashCode()
      result = 31 * result + (loadingTime?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String {
      return "AdLoaded(placement=$placement, loadingTime=$loadingTime)"
    }
  }


  fun getRequestId(): String? {
    return requestId
  }

  fun setRequestId(requestId: String?) {
    this.requestId = requestId
  }

  /**
   * Copies bidId, misaDex and the bid's bpeExtra into bidSource. For example, a bid whose bpeExtra
   * is X sets bidSource to X. A null adData changes nothing, so values from an earlier call
   * remain.
   */
  fun applyBidData(adData: AdData?) {
    adData?.bidData?.let { bidData ->
      bidId = bidData.bidId
      misaDex = bidData.misaDex
      bidSource = bidData.bpeExtra
    }
  }
}
