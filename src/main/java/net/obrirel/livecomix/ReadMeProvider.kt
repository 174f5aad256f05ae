/*
 * Gives read-only access to the app's assets through content URIs: openAssetFile opens the asset
 * named by the URI's last path segment, and every other operation returns null or zero.
 */
package net.obrirel.livecomix

import android.content.ContentProvider
import android.content.ContentValues
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.net.Uri

/**
 * Serves the read-me that AboutFragment opens: the asset named by the URI's last path segment.
 */
class ReadMeProvider : ContentProvider() {
    override fun onCreate() = true

    /**
     * A URI with no path segment, or a provider with no attached context, yields null; a URI
     * ending in /ReadMe.pdf opens the asset ReadMe.pdf. The mode argument is not checked.
     */
    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? =
        context?.assets?.openFd(uri.lastPathSegment ?: return null)

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
