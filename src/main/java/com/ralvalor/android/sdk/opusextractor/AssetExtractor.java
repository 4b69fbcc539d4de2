/*
 * Copies named app assets into the app's internal files directory so they can be opened through
 * plain file paths. It returns the absolute path of each asset in input order. A file that already
 * exists with nonzero length is reused rather than copied again. Any I/O failure aborts the whole
 * call with an IllegalStateException once the streams are closed.
 */
package com.ralvalor.android.sdk.opusextractor;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

final class AssetExtractor {

    private AssetExtractor() {
        // Do nothing.
    }

    static List<String> copyAssetsOnInternalStorage(
            final Context context,
            final List<String> filenames
    ) {
        final AssetManager assetManager = context.getAssets();
        final String internalStorage = context.getFilesDir().getAbsolutePath();
        final List<String> externalizedPaths = new ArrayList<>();

        for (final String filename : filenames) {
            InputStream in = null;
            OutputStream out = null;
            try {
                final File externalAssetFile = new File(internalStorage, filename);
                // An existing but empty file is treated as missing and copied again; a non-empty
                // file is never checked against the asset's contents.
                if (!externalAssetFile.exists() ||
                        externalAssetFile.length() <= 0) {
                    // Asset names may contain subdirectories, such as sounds/kick.wav, so the
                    // parent folders are created before the output stream is opened.
                    final File outputDirectory = externalAssetFile.getParentFile();
                    if (!outputDirectory.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        outputDirectory.mkdirs();
                    }
                    in = assetManager.open(filename);
                    out = new FileOutputStream(externalAssetFile);
                    copyFile(in, out);
                }
                // Reached for both copied and reused files, so the result has one entry per input
                // name in the same order.
                externalizedPaths.add(externalAssetFile.getAbsolutePath());
            } catch (final IOException exception) {
                Log.e("tag", "Failed to copy asset file: " + filename, exception);
                // The unchecked exception ends the loop, so any paths collected so far are not
                // returned.
                throw new IllegalStateException("Failed to copy asset file: " + filename, exception);
            } finally {
                // Both streams may still be null here, either when the copy was skipped or when
                // opening failed, and safeClose accepts that.
                safeClose(in);
                safeClose(out);
            }
        }

        return externalizedPaths;
    }

    private static void copyFile(
            final InputStream in,
            final OutputStream out
    ) throws IOException {
        // Copies in 1 KB chunks until read returns -1; a 2500-byte asset takes writes of 1024,
        // 1024 and 452 bytes.
        byte[] buffer= new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Close errors are swallowed, so closing one stream cannot replace an exception already thrown
     * or stop the other stream from being closed.
     */
    private static void safeClose(final Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (final IOException exception) {
            /* do nothing. */
        }
    }
}
