/*
 * On a long click, writes a bundled drawable as a JPEG into a Pictures subfolder through
 * MediaStore and reports the outcome in a toast. It first queries MediaStore for a row matching
 * the folder and display name, and reuses that row's content URI if one exists; otherwise it
 * inserts a new row built from contentValues. The decoded directory and display names feed the
 * insert values, the absolute path and the query selection, so they must stay consistent. Every
 * path through onLongClick returns true, so the long click is always consumed.
 */
package app.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import holder.MediaResult;
import app.util.AppLog;
import com.dorrirel.actvityopenmanager.R;
import text.StringDecoder;

////////////////////////////////////////////////////////////
public final class SaveImageListener implements View.OnLongClickListener {

    /**
     * Its content resolver, resources and strings are all reached through this activity.
     */
    public final Activity activity;  // Only used for context operations and strings

    ////////////////////////////////////////////////////////////
    public SaveImageListener(final Activity activity) {
        this.activity = activity;
    }

    ////////////////////////////////////////////////////////////
    @Override
    public final boolean onLongClick(final View view) {

        final Context context = this.activity;

        // Declare required properties for quicker reference
        final ContentResolver contentResolver = context.getContentResolver();
        final var directoryName = StringDecoder.decode(new byte[]{}, new byte[]{});
        final var displayName = StringDecoder.decode(new byte[]{}, new byte[]{});
        final var mimeType = StringDecoder.decode(new byte[]{}, new byte[]{});

        // Update media content indexes for storage reference
        final ContentValues contentValues = new ContentValues();
        contentValues.put(StringDecoder.decode(new byte[]{}, new byte[]{}), displayName);
        contentValues.put(StringDecoder.decode(new byte[]{}, new byte[]{}), mimeType);
        // The relative path is the Pictures directory plus the subfolder, for example "Pictures" +
        // "/" + directoryName, matching the folder used in absolutePath.
        contentValues.put(StringDecoder.decode(new byte[]{}, new byte[]{}), Environment.DIRECTORY_PICTURES + File.separator + directoryName);

        // Declare local absolute path
        final var absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + File.separator
                + directoryName
                + File.separator
                + displayName;

        // Stays null unless the query returns a first row.
        MediaResult mediaResult = null;

        // Check for existing file through contentResolver
        final var MEDIA_PROJECTION = new String[]{};
        // The selection embeds the folder and display name directly in the text and is passed with
        // null selection arguments.
        final var fileDirectory = StringDecoder.decode(new byte[]{}, new byte[]{})
                + Environment.DIRECTORY_PICTURES + File.separator + directoryName + File.separator
                + StringDecoder.decode(new byte[]{}, new byte[]{})
                + StringDecoder.decode(new byte[]{}, new byte[]{})
                + StringDecoder.decode(new byte[]{}, new byte[]{})
                + displayName
                + StringDecoder.decode(new byte[]{}, new byte[]{});
        // getColumnIndexOrThrow below throws IllegalArgumentException if a decoded column name is
        // not in the returned cursor.
        final Cursor mediaCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MEDIA_PROJECTION,
                fileDirectory,
                null,
                null);
        // The try-with-resources closes the cursor afterwards and skips the close when the query
        // returned null.
        try (mediaCursor) {
            // Only the first matching row is used, even when several match.
            if (mediaCursor != null && mediaCursor.getCount() > 0) {
                if (mediaCursor.moveToFirst()) {
                    final var existingId = mediaCursor.getLong(mediaCursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, new byte[]{})));
                    final var existingName = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, new byte[]{})));
                    final var existingPath = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(StringDecoder.decode(new byte[]{}, new byte[]{})));
                    // withAppendedId adds the row id to the collection URI, so an id of 42 gives
                    // the images collection URI ending in "/42".
                    mediaResult = new MediaResult(existingPath + File.separator + existingName, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, existingId), 11);
                }
                else {
                    AppLog.logInfo(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }
            else {
                // Reached when the cursor is null or empty; a null cursor adds an extra decoded
                // suffix to the message.
                final String logMessage = StringDecoder.decode(new byte[]{}, new byte[]{})
                        + (Objects.isNull(mediaCursor) ? StringDecoder.decode(new byte[]{}, new byte[]{}) : "");
                AppLog.write('E', "", logMessage);
                Log.e("", logMessage);
            }
        }

        // Used later in case a uri was obtained through query; otherwise the variable is null
        final Uri nullableResult_1 = mediaResult == null ? null : (Uri) mediaResult.uri;

        // In both branches the stored path becomes absolutePath, so the queried path and name
        // survive only through the URI. insert may return null, and the check below handles that.
        mediaResult = (nullableResult_1 != null)
                // If query successful prepare existing media object to be used
                ? new MediaResult(absolutePath, nullableResult_1, 11)
                // Else insert new image through a mediaResult
                : new MediaResult(absolutePath, contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues), 11);

        // Early exit if image can't be saved
        final Uri nullableResult_2 = (Uri) mediaResult.uri;
        // A null URI means neither the query nor the insert produced an entry; the method returns
        // without a toast.
        if (nullableResult_2 == null) return true;

        // Write the image through the uri; if that fails, a newly inserted entry is removed and the user is told
        boolean saved = false;
        // openOutputStream returning null leaves saved false and takes the failure branch.
        try (final OutputStream outputStream = contentResolver.openOutputStream(nullableResult_2)) {
            if (outputStream != null) {
                // Quality 100 is the maximum JPEG quality; compress returns false if encoding or
                // writing fails.
                saved = BitmapFactory.decodeResource(context.getResources(), R.drawable.canvas_background_svg)
                        .compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            }
        }
        catch (IOException e) {
            // This also catches an IOException thrown while closing the stream after compress.
            saved = false;
        }
        if (saved) {
            Toast.makeText(context, context.getString(R.string.canvas_image_saved, (String) mediaResult.name), Toast.LENGTH_LONG).show();
        } else {
            // nullableResult_1 is null only when the URI came from insert, so a row found by the
            // query is kept.
            if (nullableResult_1 == null) contentResolver.delete(nullableResult_2, null, null);
            Toast.makeText(context, context.getString(R.string.canvas_image_not_saved, (String) mediaResult.name), Toast.LENGTH_LONG).show();
        }

        return true;
    }

}
