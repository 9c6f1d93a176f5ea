package com.sollazo.utils

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

/**
 * Computes the app hash the SMS Retriever API expects at the end of a verification SMS: one per
 * signing certificate of the installed package.
 */
class AppSignatureHelper(private val context: Context) {

    fun getAppSignatures(): ArrayList<String> {
        val packageName = context.packageName
        val signatures = context.packageManager
            .getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            .signatures
            .orEmpty()
        val appHashes = ArrayList<String>()
        for (signature in signatures) {
            appHashes.add(hash(packageName, signature.toCharsString()))
        }
        return appHashes
    }

    /**
     * SHA-256 of "<package> <certificate hex>", its first 9 bytes in base64, cut to 11 characters.
     */
    private fun hash(packageName: String, signature: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update("$packageName $signature".toByteArray(StandardCharsets.UTF_8))
        val hashBytes = digest.digest().copyOfRange(0, 9)
        return Base64.encodeToString(hashBytes, Base64.NO_PADDING or Base64.NO_WRAP).substring(0, 11)
    }
}
