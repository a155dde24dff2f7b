/*
 * Checks AudioMixer.AverageMixer on two raw 16-bit little-endian PCM files of different lengths,
 * collecting everything passed to the listener's onData into one byte stream.
 */
package com.app.mp3allinone.audioeditor.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class AudioMixerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the given number of copies of value as 16-bit little-endian PCM, two bytes per
     * sample, to a new temporary file.
     */
    private File pcm(int samples, short value) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            buffer.putShort(value);
        }
        File file = tmp.newFile();
        Files.write(file.toPath(), buffer.array());
        return file;
    }

    /** 300 and 700 samples: averaged while both play, the shorter one counts as silence after its end. */
    @Test
    public void averagesTwoStreamsOfDifferentLengths() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioMixer mixer = new AudioMixer.AverageMixer((byte) 0);
        mixer.listener = new AudioMixer.MixListener() {
            @Override
            public void onData(byte[] bytes) {
                out.write(bytes, 0, bytes.length);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError() {
            }
        };
        mixer.mixFiles(new File[]{pcm(300, (short) 1000), pcm(700, (short) -2000)});

        ByteBuffer mixed = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // four 512-byte blocks: the longer stream's three, then the silent one that ends the mix
        assertEquals(4 * 256, mixed.remaining() / 2);
        for (int i = 0; i < 4 * 256; i++) {
            // Worked values: while both files play, (1000 + -2000) / 2 = -500. From sample 300 the
            // short file counts as 0, giving (0 + -2000) / 2 = -1000. From sample 700 both are
            // silent, giving 0.
            int expected = i < 300 ? -500 : i < 700 ? -1000 : 0;
            assertEquals("sample " + i, expected, mixed.getShort());
        }
    }
}
