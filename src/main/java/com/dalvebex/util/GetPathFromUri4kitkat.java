/*
 * Turns a Uri from a picker into a local file path, or null when it cannot. Document Uris are
 * split by provider authority. A primary external-storage id maps straight to a path. Download and
 * media ids are rewritten to a content Uri and resolved through getDataColumn, just like plain
 * content Uris. File Uris give their path.
 */
package com.dalvebex.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 4.4及以上由Uri取文件路径(文档Uri、content Uri、file Uri)
 */
public class GetPathFromUri4kitkat {

	/**
	 * isDocumentUri needs API 19, which is why the lint warning is suppressed; callers must only
	 * use this on 4.4 or later.
	 */
	@SuppressLint("NewApi")
	public static String getPath(final Context context, final Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// primary:DCIM/a.jpg
				String[] split = docId.split(":");
				// Only the primary volume is mapped, and other volumes fall through to null. The
				// length check covers an id that has no part after the colon.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// The document id is parsed as the row number; a non-numeric id throws
				// NumberFormatException, which is not caught here.
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// image:123
				String[] split = docId.split(":");
				Uri contentUri = null;
				// Only image, video and audio types map to a media table; any other type leaves
				// contentUri null, and the method returns null.
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri != null && split.length > 1) {
					// The part after the colon is the row id, passed as a query argument rather
					// than joined into the selection text.
					return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
				}
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		final String column = MediaStore.MediaColumns.DATA;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
