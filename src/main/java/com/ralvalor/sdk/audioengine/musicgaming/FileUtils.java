package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the files of each FileGroup live: Sampler and SamplingSynth under the files directory,
 * Recorder under the cache directory.
 */
final class FileUtils {

    private FileUtils() {
        // Do nothing.
    }

    /**
     * Returns the root directory of the group, made if it is missing.
     */
    static File getTargetRootDirectory(Context context, FileGroup fileGroup) {
        File targetRootDirectory;
        switch (fileGroup) {
            case Sampler:
                targetRootDirectory = new File(context.getFilesDir(), "sampler");
                break;
            case SamplingSynth:
                targetRootDirectory = new File(context.getFilesDir(), "sampling-synth");
                break;
            default:
                targetRootDirectory = new File(context.getCacheDir(), "recorder");
        }
        //noinspection ResultOfMethodCallIgnored
        targetRootDirectory.mkdirs();
        return targetRootDirectory;
    }

    /**
     * Maps a source path, asset or disk, to a file directly in the group's root directory. The name
     * is the URL-encoded source path, so the same source always gets the same target and two
     * distinct sources never share one.
     */
    static String convertSourcePathToTargetPath(Context context, FileGroup fileGroup, String sourcePath) throws IOException {
        String targetName = URLEncoder.encode(sourcePath, "UTF-8");
        return new File(getTargetRootDirectory(context, fileGroup), targetName).getAbsolutePath();
    }

    static List<String> convertSourcePathsToTargetPaths(Context context, FileGroup fileGroup, List<String> sourcePaths) throws IOException {
        List<String> targetPaths = new ArrayList<>(sourcePaths.size());
        for (int i = 0; i < sourcePaths.size(); i++) {
            targetPaths.add(convertSourcePathToTargetPath(context, fileGroup, sourcePaths.get(i)));
        }
        return targetPaths;
    }
}
