// Stand-in for the Sourcepoint consent library's ConsentAction (com.sourcepoint.cmplibrary, not
// served): the choice the user made in a consent message, with the members the app reads.
package com.sourcepoint.cmplibrary.model

class ConsentAction(val actionType: String, val customActionId: String?)
