/*
 * Mixes several raw audio files chunk by chunk. mixFiles reads 512 bytes from each file per pass,
 * hands the aligned chunks to the subclass's mix, and pushes each non-null result to the listener
 * until every file is exhausted. It then calls onFinish, or calls onError if any open, read or
 * onData call throws IOException. AverageMixer treats the bytes as little-endian 16-bit PCM and
 * averages the tracks sample by sample.
 */
package com.app.mp3allinone.audioeditor.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * * 合并音频
 */
public abstract class AudioMixer{

    public MixListener listener;

    public final void mixFiles(File[] files) {
        int count = files.length;
        FileInputStream[] streams = new FileInputStream[count];
        byte[][] chunks = new byte[count][];
        boolean[] finished = new boolean[count];
        byte[] buffer = new byte[512];

        try {
            for (int i = 0; i < count; i++) {
                // If one file fails to open, control jumps to onError, and the finally block
                // closes only the streams already opened.
                streams[i] = new FileInputStream(files[i]);
            }

            boolean allFinished;
            // An empty file array still runs one pass: mix gets no chunks and returns null, and
            // the loop ends with onFinish.
            do {
                // read one 512-byte chunk from every stream; exhausted streams contribute silence
                for (int i = 0; i < count; i++) {
                    FileInputStream stream = streams[i];
                    int read;
                    // Once a stream is marked finished it is never read again. A short read is
                    // padded with silence.
                    if (!finished[i] && (read = stream.read(buffer)) != -1) {
                        // For a 300-byte read this keeps those bytes and appends 212 zeros; a
                        // fresh array each pass also lets mix overwrite it.
                        chunks[i] = Arrays.copyOf(Arrays.copyOf(buffer, read), 512);
                    } else {
                        finished[i] = true;
                        chunks[i] = new byte[512];
                    }
                }

                byte[] mixed = this.mix(chunks);
                if (mixed != null && this.listener != null) {
                    this.listener.onData(mixed);
                }

                // The pass in which the last stream runs out still mixes and delivers one chunk of
                // all-zero silence before the loop stops.
                allFinished = true;
                for (int i = 0; i < finished.length; i++) {
                    if (!finished[i]) {
                        allFinished = false;
                    }
                }
            } while (!allFinished);

            if (this.listener != null) {
                this.listener.onFinish();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (this.listener != null) {
                this.listener.onError();
            }
        } finally {
            try {
                for (int i = 0; i < streams.length; i++) {
                    FileInputStream stream = streams[i];
                    if (stream != null) {
                        stream.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Receives one 512-byte chunk per file, in file order; returning null suppresses delivery for
     * that pass.
     */
    abstract byte[] mix(byte[][] chunks);

    public interface MixListener {
        void onData(byte[] bytes) throws IOException;

        void onFinish();

        void onError();
    }

    public static final class AverageMixer extends AudioMixer {

        private AverageMixer() {
        }

        /**
         * The marker argument is ignored.
         */
        public AverageMixer(byte marker) {
            this();
        }

        @Override
        final byte[] mix(byte[][] chunks) {
            if (chunks.length == 0) {
                return null;
            } else {
                byte[] first = chunks[0];
                if (chunks.length == 1) {
                    return first;
                } else {
                    for (int track = 0; track < chunks.length; ++track) {
                        // Every chunk must have the first chunk's length; otherwise the pass
                        // yields null and nothing is delivered.
                        if (chunks[track].length != first.length) {
                            Log.e("app","column of the road of audio + " + track + " is diffrent.");
                            return null;
                        }
                    }

                    // decode little-endian 16-bit PCM samples per track
                    short[][] samples = (short[][]) Array.newInstance(Short.TYPE, new int[]{chunks.length, first.length / 2});

                    int i;
                    for (i = 0; i < samples.length; ++i) {
                        for (int j = 0; j < samples[i].length; ++j) {
                            // Example: bytes 0x10, 0x27 decode to 0x2710 = 10000; a high byte of
                            // 0x80 or more makes the short negative.
                            samples[i][j] = (short) ((chunks[i][j * 2] & 255) | (chunks[i][j * 2 + 1] & 255) << 8);
                        }
                    }

                    short[] mixed = new short[samples[0].length];

                    for (i = 0; i < mixed.length; ++i) {
                        int trackCount = samples.length;
                        int sum = 0;

                        for (int track = 0; track < trackCount; ++track) {
                            sum += samples[track][i];
                        }

                        // Integer division truncates toward zero, so two tracks at 1000 and -3001
                        // give -2001 / 2 = -1000.
                        mixed[i] = (short) (sum / samples.length);
                    }

                    for (i = 0; i < mixed.length; ++i) {
                        // The result is written back into the first track's array, overwriting its
                        // input, and that array is returned.
                        first[i * 2] = (byte) (mixed[i] & 255);
                        first[i * 2 + 1] = (byte) ((mixed[i] & 0xff00) >> 8);
                    }

                    return first;
                }
            }
        }

    }
}
