/*
 * Ensures extracted copies of sampler or synth files exist in the target directory of a FileGroup.
 * A Request collects asset and disk source paths. extract maps each to a target path, skips
 * targets that already hold data, copies assets to internal storage first, and hands the remaining
 * source and target pairs to an OpusExtractorManager, returning a Job whose status the caller
 * polls. A cleanup runnable deletes the asset copies, at once when nothing needs extracting or
 * when all extractions finish. removeUnusedFiles deletes files in the target directory that the
 * request would not produce.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;
import android.os.Looper;

import com.ralvalor.android.sdk.opusextractor.OpusExtractorCallback;
import com.ralvalor.android.sdk.opusextractor.OpusExtractorManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Extraction {

    public static Request createRequestForSamplerFiles() {
        return new Request(FileGroup.Sampler);
    }

    public static Request createRequestForSamplingSynthFiles() {
        return new Request(FileGroup.SamplingSynth);
    }

    /**
     * Never throws for an IOException; it returns a Job fixed at Error instead.
     */
    public static Job extract(Context context, Request request) {
        try {
            Context applicationContext = context.getApplicationContext();
            FileGroup fileGroup = request.getFileGroup();
            List<String> assetToExtractSourcePaths = new ArrayList<>();
            List<String> assetToExtractTargetPaths = new ArrayList<>();

            List<String> diskPaths = request.getDiskPaths();
            for (int i = 0; i < diskPaths.size(); i++) {
                String diskPath = diskPaths.get(i);
                String targetPath = FileUtils.convertSourcePathToTargetPath(applicationContext, fileGroup, diskPath);
                File targetFile = new File(targetPath);
                // A missing or zero-length target counts as not extracted and is queued again.
                if (!targetFile.exists() || targetFile.length() <= 0) {
                    assetToExtractSourcePaths.add(diskPath);
                    assetToExtractTargetPaths.add(targetPath);
                }
            }

            List<String> assetPaths = request.getAssetPaths();
            // Every asset is copied, even one whose target already exists; the cleanup job deletes
            // all of these copies.
            List<String> internalStoragePaths = OpusExtractorManager.copyAssetsOnInternalStorage(applicationContext, assetPaths);
            Runnable cleanUpJob = createCleanUpJob(internalStoragePaths);

            for (int i = 0; i < internalStoragePaths.size(); i++) {
                // Relies on the copied paths being in the same order as assetPaths, so index i
                // pairs each copy with its asset.
                String assetPath = assetPaths.get(i);
                String internalStoragePath = internalStoragePaths.get(i);
                // The target comes from the asset path, not from its internal copy, so it matches
                // the paths removeUnusedFiles keeps.
                String targetPath = FileUtils.convertSourcePathToTargetPath(applicationContext, fileGroup, assetPath);
                File targetFile = new File(targetPath);
                if (!targetFile.exists() || targetFile.length() <= 0) {
                    assetToExtractSourcePaths.add(internalStoragePath);
                    assetToExtractTargetPaths.add(targetPath);
                }
            }

            // Example: if every target already holds data, the copies are deleted now and Success
            // is returned without extracting anything.
            if (assetToExtractTargetPaths.size() == 0) {
                cleanUpJob.run();
                return new FixedStatusJob(Status.Success);
            }

            // The job starts extracting in its constructor and reports InProgress until
            // onAllExtractionFinished.
            return new AsynchronousJob(context.getMainLooper(), assetToExtractSourcePaths, assetToExtractTargetPaths, cleanUpJob);
        } catch (IOException ioException) {
            return new FixedStatusJob(Status.Error);
        }
    }

    public static void removeUnusedFiles(Context context, Request request) {
        Context applicationContext = context.getApplicationContext();
        FileGroup fileGroup = request.getFileGroup();

        List<String> diskPaths = request.getDiskPaths();
        List<String> assetPaths = request.getAssetPaths();
        List<String> paths = new ArrayList<>();
        paths.addAll(diskPaths);
        paths.addAll(assetPaths);

        try {
            final List<String> requestedTargetPaths = FileUtils.convertSourcePathsToTargetPaths(applicationContext, fileGroup, paths);
            File targetRootDirectory = FileUtils.getTargetRootDirectory(applicationContext, fileGroup);
            // A file is kept only when its absolute path equals one of the requested target paths;
            // every other entry is passed to delete.
            File[] unusedFiles = targetRootDirectory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    String absolutePath = file.getAbsolutePath();
                    return !requestedTargetPaths.contains(absolutePath);
                }
            });
            for (File unusedFile: unusedFiles) {
                unusedFile.delete();
            }
        } catch (IOException ioException) {
            // Can't read files, nothing we can do
        }
    }

    /**
     * Deletes each listed file that exists; a failed delete is ignored.
     */
    private static Runnable createCleanUpJob(final List<String> filePathsToDelete) {
        return new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < filePathsToDelete.size(); i++) {
                    String filePath = filePathsToDelete.get(i);
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        };
    }

    public enum Status {
        InProgress,
        Error,
        Success
    }

    public interface Job {
        Status getStatus();
    }

    /**
     * Built only through the two factory methods; paths are appended in call order and duplicates
     * are kept.
     */
    public static class Request {

        private final FileGroup fileGroup;
        private final List<String> assetPaths;
        private final List<String> diskPaths;

        private Request(FileGroup fileGroup) {
            this.fileGroup = fileGroup;
            this.assetPaths = new ArrayList<>();
            this.diskPaths = new ArrayList<>();
        }

        public void addAssetPath(String path) {
            assetPaths.add(path);
        }

        public void addDiskPath(String path) {
            diskPaths.add(path);
        }

        FileGroup getFileGroup() {
            return fileGroup;
        }

        private List<String> getAssetPaths() {
            return assetPaths;
        }

        private List<String> getDiskPaths() {
            return diskPaths;
        }

    }

    /**
     * Job whose status is decided at creation and never changes.
     */
    private static class FixedStatusJob implements Job {

        private final Status status;

        private FixedStatusJob(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    /**
     * Status stays InProgress until the extractor reports that all files are done; any single
     * failure sets error.
     */
    private static class AsynchronousJob implements Job, OpusExtractorCallback {

        private final Runnable cleanUpJob;
        private final OpusExtractorManager opusExtractorManager;
        private Status status = Status.InProgress;
        private boolean error = false;

        private AsynchronousJob(Looper looper, List<String> sourcePaths, List<String> targetPaths, Runnable cleanUpJob) {
            this.cleanUpJob = cleanUpJob;
            this.opusExtractorManager = new OpusExtractorManager(looper, this);
            opusExtractorManager.extractFileAsync(sourcePaths.toArray(new String[0]), targetPaths.toArray(new String[0]));
        }

        @Override
        public void onExtractionCompleted(int frameRate, int channels, int fileSize) {
            // Nothing to do
        }

        @Override
        public void onExtractionFailed(int sourceFd, int targetFd) {
            // One failed file makes the whole job end in Error even if the others succeed.
            this.error = true;
        }

        @Override
        public void onAllExtractionFinished() {
            // The asset copies are deleted whether or not any extraction failed, before the final
            // status is set.
            this.cleanUpJob.run();

            if (this.error) {
                this.status = Status.Error;
            } else {
                this.status = Status.Success;
            }
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }
}
