package tw.rendalia.kikit.model

private const val TAG = "NorsaTraDevice"
