package app.lifecycle

class LifecycleMessage(payload: Any?) {

    var payload: Any? = payload

    /**
     * Lifecycle dispatch destroy message.
     */
    fun dispatchDestroy() {
        // Negates the create/destroy type, so the sign marks the closing half of a pair and the
        // magnitude names which pair.
        dispatch(-MESSAGE_LIFECYCLE_CREATE_DESTROY)
    }

    /**
     * Lifecycle dispatch message.
     *
     * @param messageType the message type
     */
    fun dispatch(messageType: Int) {

    }

    /**
     * Each paired type below covers both halves of one lifecycle pair; INVALID sits well outside
     * the 1..4 range, so it can never match a real pair, whatever its sign.
     */
    companion object {
        /**
         * Invalid lifecycle message.
         */
        const val MESSAGE_LIFECYCLE_INVALID = 1000
        /**
         * Lifecycle message about `Activity#onResume` and `Activity#onPause`.
         */
        const val MESSAGE_LIFECYCLE_RESUME_PAUSE = 1
        /**
         * Lifecycle message about `Activity#onStart` and `Activity#onStop`.
         */
        const val MESSAGE_LIFECYCLE_START_STOP = 2
        /**
         * Lifecycle message about Acitivty `View#onCreate` and `View#onDestroy`.
         */
        const val MESSAGE_LIFECYCLE_VIEW_CREATE_DESTROY = 3
        /**
         * Lifecycle message about `Activity#onCreate` and `Activity#onDestroy`.
         */
        const val MESSAGE_LIFECYCLE_CREATE_DESTROY = 4
    }


}
