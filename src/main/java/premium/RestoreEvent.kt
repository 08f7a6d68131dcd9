package premium

/** Posted on EventBus when a restore of the purchases has finished. */
class RestoreEvent(val restored: Boolean)
