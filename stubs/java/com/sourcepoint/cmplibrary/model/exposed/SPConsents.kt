// Stand-in for the Sourcepoint consent library's SPConsents (com.sourcepoint.cmplibrary, not
// served): the consents the consent flow hands to the app, with the members the app reads: the
// user's id, whether GDPR applies, the TC string, and each vendor's grant.
package com.sourcepoint.cmplibrary.model.exposed

class SPConsents(
    val uuid: String?,
    val applies: Boolean,
    val euconsent: String,
    val grants: Map<String, Boolean>,
)
