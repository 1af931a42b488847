package tw.rendalia.kikit

private const val TAG = "AccountManager"
