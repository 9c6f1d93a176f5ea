/*
 * Keeps each entry as a file named by its key, in a binary folder inside the app's cache
 * directory. Writing encodes first, creates the folder if needed and overwrites the file. Reading
 * hands the file's bytes to the decoder, or null when reading fails.
 */
package com.ru.stream.mtsquestionnaire.cache.strategies

import android.content.Context
import com.ru.stream.mtsquestionnaire.cache.cacheble.CacheDecodable
import com.ru.stream.mtsquestionnaire.cache.cacheble.CacheEncodable
import java.io.File

internal class BinaryCacheStrategy(context: Context) : CacheStrategy {

    private val pathToCache: String = context.cacheDir.path
    private val binaryFolder: String = "$pathToCache/binary/"

    override fun cache(name: String, data: CacheEncodable): Boolean {
        return try {
            // Encoding runs before any disk access, so an encoding exception returns false with no
            // file touched.
            val bytes = data.toCache()

            val cacheFile = File("$binaryFolder$name")
            val file = File(binaryFolder)

            if (!file.exists()) {
                file.mkdirs()
            }

            cacheFile.createNewFile()

            cacheFile.setWritable(true)
            cacheFile.writeBytes(bytes)

            true
        } catch (e: Exception) {
            false
        }
    }

    override fun fromCache(name: String, data: CacheDecodable) {
        val bytes = try {
            File("$binaryFolder$name").readBytes()
        } catch (e: Exception) {
            null
        }

        data.fromCache(bytes)
    }

    override fun removeFromCache(name: String) {
        File("$binaryFolder$name").delete()
    }

    override fun clearAllCache() {
        // Deletes the binary folder and every entry in it, leaving other cache directory content
        // alone.
        File(binaryFolder).deleteRecursively()
    }

    companion object {
        val charset = Charsets.UTF_8
    }
}
