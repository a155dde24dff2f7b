/*
 * Declares an audio analysis step: a subclass receives a path, and analyze returns the name,
 * bitrate, duration in milliseconds and channel count, optionally reporting progress through the
 * public listener.
 */
package com.app.mp3allinone.audioeditor.utils;

import java.io.IOException;

/**
 * 分析音频
 */
public abstract class AudioAnalyzer {
    public ProgressListener listener;
    String path;
    AudioAnalyzer(String path) {
        this.path = path;
    }

    public abstract AnalysisResult analyze(String path) throws IOException;

    public interface ProgressListener {
        void onProgress(double progress) throws IOException;
    }

    public static final class AnalysisResult {

        public String name;
        public int bitrate;
        public long durationMs;
        public int channels;
    }

    public static AudioAnalyzer create(String path) {
        return new DecodeCancelFlags(path);
    }
}
