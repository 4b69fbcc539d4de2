package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The sampler unit proposal a native multi track sampler.
 * The main goal of this sampler engine is to play some samples at the same time, each one identified by its track id.
 */
public class SamplerUnit extends NativeSamplerUnit {

    private final Context context;
    private int nbChannelsInput;
    /**
     * Handed to the native sampler once at construction. setListener only swaps the listener this
     * forwards to, so the listener can change without re-creating the sampler.
     */
    private InternalListenerWrapper listenerWrapper;

    SamplerUnit(Context context,

                int nbTracks,
                int samplerSize,
                int sampleRate,
                int nbChannelsInput) {
        this.context = context.getApplicationContext(); // avoid leaking an Activity instance
        this.nbChannelsInput = nbChannelsInput;
        // Created before native init, so the native sampler receives a non-null listener from the
        // start.
        listenerWrapper = new InternalListenerWrapper();
        samplerPointer = nativeInitSamplerWithListener(nbTracks, samplerSize, nbChannelsInput,
                                                       listenerWrapper);
    }

    /**
     * Loads the sample according to the path holder
     *
     * @param samplePathHolder the holder of the different samples to load and their settings
     */
    public void load(SamplePathHolder samplePathHolder) {
        // The holder returns its own list, not a copy. A null holder throws NullPointerException
        // here.
        List<SamplePathHolder.Entry> entries = samplePathHolder.getEntries();
        final int nbEntries = entries.size();
        List<String> sourcePaths = new ArrayList<>(nbEntries);
        String[] filePaths = new String[nbEntries];
        int[] trackIds = new int[nbEntries];
        for (int i = 0; i < nbEntries; i++) {
            SamplePathHolder.Entry entry = entries.get(i);
            sourcePaths.add(entry.filePath);
            // Track ids follow insertion order: the first path added to the holder becomes sample
            // id 0, the second becomes 1.
            trackIds[i] = i;
        }

        try {
            List<String> targetPaths = FileUtils.convertSourcePathsToTargetPaths(context,
                                                                                 FileGroup.Sampler,
                                                                                 sourcePaths);
            // toArray fills filePaths when the converted list has the same size, keeping element i
            // paired with trackIds[i]. An empty holder passes empty arrays.
            nativeLoadSamples(samplerPointer, targetPaths.toArray(filePaths), trackIds, nbChannelsInput);
        } catch (IOException ioException) {
            throw new IllegalStateException("Can't convert the sample paths", ioException);
        }
    }

    /**
     * Set the sound unit listener to be warned when playing state change
     * @param listener the player unit listener to be warned
     */
    public void setListener(Listener listener) {
        listenerWrapper.setListener(listener);
    }

    /**
     * Start a specific sample by id
     * @param sampleId the sample id to start
     */
    public void playSample(int sampleId) {
        nativePlaySample(samplerPointer, sampleId);
    }

    /**
     * Stop a specific sample by id
     * @param sampleId the sample id to stop
     */
    public void stopSample(int sampleId) {
        nativeStopSample(samplerPointer, sampleId);
    }

    /**
     * Gets the duration in seconds of a given sample from its index.
     * @param sampleId the sample on which the duration is required
     * @return the duration of the sample in seconds
     */
    public float getDuration(int sampleId) {
        return nativeGetDuration(samplerPointer, sampleId);
    }

    void destroy() {
        nativeDestroy(samplerPointer);
    }

    private static class InternalListenerWrapper implements Listener {

        private Listener optionalListener;

        private void setListener(Listener optionalListener) {
            this.optionalListener = optionalListener;
        }

        @Override
        public void onSampleStarted(int sampleId) {
            // Local copy, so a concurrent setListener(null) between the null check and the call
            // cannot cause a NullPointerException.
            Listener optionalListener = this.optionalListener;
            if (optionalListener == null) {
                return;
            }
            optionalListener.onSampleStarted(sampleId);
        }

        @Override
        public void onSampleStopped(int sampleId) {
            Listener optionalListener = this.optionalListener;
            if (optionalListener == null) {
                return;
            }
            optionalListener.onSampleStopped(sampleId);
        }
    }

    /**
     * A holder which proposes an api to add sample paths by packaging.
     * Two packagings are supported : asset and disk.
     */
    public static class SamplePathHolder {
        private static class Entry {
            final boolean isAssetPath;
            final String filePath;

            private Entry(boolean isAssetPath, String filePath) {
                this.isAssetPath = isAssetPath;
                this.filePath = filePath;
            }
        }

        private final List<Entry> entries = new ArrayList<>();

        /**
         * Add a path for an asset.
         */
        public void addAssetPath(String assetPath) {
            Entry entry = new Entry(true, assetPath);
            entries.add(entry);
        }

        /**
         * Add a path for a file
         */
        public void addDiskPath(String diskPath) {
            Entry entry = new Entry(false, diskPath);
            entries.add(entry);
        }

        /**
         * Returns the live list, so entries added later are seen by the next load.
         */
        public List<Entry> getEntries() {
            return entries;
        }
    }

    /**
     * An interface used to listen to sampler playing state changes.
     */
    public interface Listener {

        /**
         * Triggered when a sample just started playing.
         *
         * @param sampleId the id sample in sampler context, it used for instances to know which sample is playing
         */
        void onSampleStarted(int sampleId);

        /**
         * Triggered when a sample just stopped playing.
         *
         * @param sampleId the id sample in sampler context, it used for instances to know which sample have stopped playing
         */
        void onSampleStopped(int sampleId);
    }
}
