package unnamed

// An error as the consent channel reports it: where it came from and what it says.
internal data class ErrorInfo(val executor: String, val message: String)
