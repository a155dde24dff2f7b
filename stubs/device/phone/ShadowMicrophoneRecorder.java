// Stands in for the phone's microphone and audio encoder behind android.media.MediaRecorder (Robolectric's
// MediaRecorder writes nothing): prepare() creates the output file as a phone does, and stop() writes into
// it, in the format asked, as many seconds as the recording ran, of a stand-in microphone signal (a 440 Hz
// tone) made with ffmpeg. A file deleted while recording stays deleted, as on a phone.
package phone;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

@Implements(MediaRecorder.class)
public class ShadowMicrophoneRecorder {
    private int outputFormat;
    private int audioEncoder;
    private String outputPath;
    private long startedAt = -1;

    /**
     * The source is ignored: whatever source is set, stop() writes the same 440 Hz tone.
     */
    @Implementation
    protected void setAudioSource(int audioSource) {
    }

    @Implementation
    protected void setOutputFormat(int outputFormat) {
        this.outputFormat = outputFormat;
    }

    @Implementation
    protected void setAudioEncoder(int audioEncoder) {
        this.audioEncoder = audioEncoder;
    }

    @Implementation
    protected void setOutputFile(String path) {
        outputPath = path;
    }

    @Implementation
    protected void prepare() throws IOException {
        // Only the AAC encoders in 3GP, MP4 or ADTS pass here, so encoders a phone also records
        // with, such as AMR_NB in 3GP, fail at prepare().
        if (outputPath == null || muxer() == null || codec() == null) {
            throw new IllegalStateException("output file, format or encoder not set or not supported");
        }
        new FileOutputStream(outputPath).close();
    }

    @Implementation
    protected void start() {
        // No check that prepare() ran, unlike MediaRecorder, which throws IllegalStateException
        // from start() before prepare().
        startedAt = SystemClock.elapsedRealtime();
    }

    @Implementation
    protected void stop() {
        if (startedAt < 0) {
            throw new IllegalStateException("not recording");
        }
        long millis = SystemClock.elapsedRealtime() - startedAt;
        startedAt = -1;
        if (!new File(outputPath).exists()) {
            return;
        }
        if (millis <= 0) {
            throw new RuntimeException("stop failed.");
        }
        // The whole file is written at stop(), so during recording it stays empty, where a phone
        // writes it as it records.
        String[] command = {"ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100",
                "-t", String.format(Locale.ROOT, "%.3f", millis / 1000.0), "-ac", "1", "-c:a", codec(), "-f", muxer(),
                outputPath};
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            process.getOutputStream().close();
            if (process.waitFor() != 0) {
                throw new RuntimeException("stop failed.");
            }
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException("stop failed.", e);
        }
    }

    @Implementation
    protected void release() {
        startedAt = -1;
    }

    private String muxer() {
        switch (outputFormat) {
            case MediaRecorder.OutputFormat.THREE_GPP:
                return "3gp";
            case MediaRecorder.OutputFormat.MPEG_4:
                return "mp4";
            case MediaRecorder.OutputFormat.AAC_ADTS:
                return "adts";
            default:
                return null;
        }
    }

    private String codec() {
        switch (audioEncoder) {
            case MediaRecorder.AudioEncoder.AAC:
            case MediaRecorder.AudioEncoder.HE_AAC:
            case MediaRecorder.AudioEncoder.AAC_ELD:
                return "aac";
            default:
                return null;
        }
    }
}
