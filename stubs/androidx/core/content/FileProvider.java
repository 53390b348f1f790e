/*
 * Serves the app's files from two fixed roots, files and cache, as content URIs, and opens them
 * for reading only.
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

/**
 * STAND-IN for androidx.core's FileProvider (not served by any registry): gives other apps
 * read-only content URIs for the app's own files. The shared roots are fixed (no paths resource):
 * "files" (the files folder) and "cache" (the cache folder); a URI reads
 * content://authority/root/path-under-the-root.
 */
public class FileProvider extends ContentProvider {
    /**
     * Unlike androidx, which reads its roots from a paths XML named in the provider's meta-data,
     * this stub has fixed roots.
     */
    private static final String[] ROOTS = {"files", "cache"};

    private static File root(Context context, String name) throws IOException {
        return ("files".equals(name) ? context.getFilesDir() : context.getCacheDir()).getCanonicalFile();
    }

    /** The URI of a file under one of the roots; IllegalArgumentException for any other file. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            String path = file.getCanonicalPath();
            for (String name : ROOTS) {
                String root = root(context, name).getPath() + "/";
                if (path.startsWith(root)) {
                    return Uri.parse("content://" + authority + "/" + name + "/"
                            + Uri.encode(path.substring(root.length()), "/"));
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        throw new IllegalArgumentException("not in a shared root: " + file);
    }

    private File fileOf(Uri uri) throws FileNotFoundException {
        try {
            String name = uri.getPathSegments().get(0);
            File root = root(getContext(), name);
            File file = new File(root, uri.getPath().substring(name.length() + 2)).getCanonicalFile();
            if ((name.equals(ROOTS[0]) || name.equals(ROOTS[1])) && file.getPath().startsWith(root.getPath() + "/")) {
                return file;
            }
        } catch (IOException | RuntimeException e) {
            // not one of ours
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored and the file is always opened read-only, whereas androidx opens it
        // in the requested mode.
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** Name and size, the columns openable content has. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // The projection is ignored and both columns are always returned, whereas androidx returns
        // only the requested ones.
        try {
            File file = fileOf(uri);
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.getPath();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // androidx deletes the file and returns 1 or 0, while this stub throws.
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("read-only");
    }
}
