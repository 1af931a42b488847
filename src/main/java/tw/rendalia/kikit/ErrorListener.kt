package tw.rendalia.kikit

/**
 * Error listener interface for tuya sdk.
 * SDK will call [ErrorListener.onError] when error codes are returned from API or any other error.
 */
fun interface ErrorListener {
	/**
	 * Invoked when an error occurs.
	 *
	 * @param error the error that occurred.
	 */
	fun onError(error: Exception)
}
