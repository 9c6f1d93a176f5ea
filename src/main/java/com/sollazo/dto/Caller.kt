/*
 * Parcelable caller details, every field optional and null by default, for passing between Android
 * components.
 */
package com.sollazo.dto

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Caller(
    val id: String? = null,
    val number: String? = null,
    val name: String? = null,
    val type: String? = null,
    val cameraId: String? = null
) : Parcelable
