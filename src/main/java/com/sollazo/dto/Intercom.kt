/*
 * Intercom details (identity, phone, name, unlock permission, cameras) as Parcelable values, so
 * they can travel through Android bundles and intents.
 */
package com.sollazo.dto

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Intercom(
    var id: String? = null,
    var camera: Camera? = null,
    var cameras: List<Camera>? = null,
    var phone: String? = null,
    var name: String? = null,
    val canUnlock: Boolean = false
) : Parcelable {
    /**
     * Camera must be Parcelable so Parcelize can write Intercom's camera and cameras fields.
     */
    @Parcelize
    data class Camera(
        var id: String? = null,
        var rtsp: String? = null,
        var server: String? = null,
        var streams: Map<String, String>? = null
    ) : Parcelable
}
