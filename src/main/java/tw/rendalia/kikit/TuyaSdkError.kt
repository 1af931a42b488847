package tw.rendalia.kikit

/**
 * An error answered by the Tuya SDK. Its [message] is the SDK's error code (e.g. "EMAIL_CODE_WRONG"),
 * which the app compares; the SDK's text is in [tuyaSdkErrorMessage].
 */
class TuyaSdkError(val tuyaSdkErrorCode: String?, val tuyaSdkErrorMessage: String?) : Exception(tuyaSdkErrorCode)
