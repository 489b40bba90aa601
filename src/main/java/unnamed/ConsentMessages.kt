package unnamed

import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.exposed.SPConsents

// Consents and actions as they cross the Flutter channel: maps of plain values.
internal fun SPConsents.toConsentMessage(): Map<String, Any?> =
    mapOf("uuid" to uuid, "applies" to applies, "euconsent" to euconsent, "grants" to grants)

internal fun ConsentAction.toActionMessage(): Map<String, Any?> =
    mapOf("actionType" to actionType, "customActionId" to customActionId)
