package winter.whatsapp.statussaver;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * DocumentFile queries with the five-argument query, which the platform turns into a Bundle query before it reaches a
 * DocumentsProvider; Robolectric's ContentResolver calls the provider directly, so this does that conversion.
 */
@Implements(DocumentsProvider.class)
public class ShadowDocumentsProvider {
    /**
     * The provider instance this shadow belongs to; the call goes on to its real Bundle query.
     */
    @RealObject private DocumentsProvider realProvider;

    @Implementation
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, arguments and sort order travel in the Bundle; no cancellation signal is
        // passed.
        return realProvider.query(uri, projection,
                ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null);
    }
}
