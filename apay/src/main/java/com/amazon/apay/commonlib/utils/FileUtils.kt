/*
 * Loads a text asset from the app package and parses it as a JSON object. The asset is read into
 * one string by a Scanner, and use closes it and its stream. An empty asset yields an empty
 * string, which JSONObject rejects with JSONException. A missing asset makes open throw
 * IOException.
 */
package com.amazon.apay.commonlib.utils

import android.content.res.AssetManager
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.Scanner

object FileUtils {

    private const val DELIMITER = "\\A"

    @Throws(IOException::class, JSONException::class)
    fun readJsonFile(
        assetManager: AssetManager,
        filename: String,
        encoding: String
    ): JSONObject {
        val content = readTextFile(assetManager, filename, encoding)
        return JSONObject(content)
    }

    @Throws(IOException::class)
    private fun readTextFile(
        assetManager: AssetManager,
        filename: String,
        encoding: String
    ): String {
        val inputStream = assetManager.open(filename)
        // "\A" matches only the start of input, so next() returns the whole file
        Scanner(inputStream, encoding).useDelimiter(DELIMITER).use { scanner ->
            return if (scanner.hasNext()) scanner.next() else ""
        }
    }
}
