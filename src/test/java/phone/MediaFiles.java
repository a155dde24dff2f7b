/*
 * Builds an ffmpeg command from the file name and the tags and runs it as a child process, so
 * tests get real media that the scanner and player can read.
 */
package phone;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Makes tagged media files for tests with Debian's ffmpeg.
 */
public final class MediaFiles {
    private MediaFiles() {
    }

    /**
     * Writes a 440 Hz tone of the given seconds to file (format from its extension; .mp4/.3gp/.mkv get a
     * picture too), tagged with "key=value" pairs such as "title=A", "artist=B", "album=C", "genre=D".
     */
    public static File make(File file, int seconds, String... tags) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=" + seconds));
        // Only these extensions get a second, generated picture input. Every other name is audio
        // only, and ffmpeg picks the container from the extension.
        if (file.getName().matches(".*\\.(mp4|3gp|mkv)")) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "testsrc=size=64x48:rate=5:duration=" + seconds));
        }
        for (String tag : tags) {
            // Each tag is passed as its own -metadata option, unchecked.
            cmd.addAll(Arrays.asList("-metadata", tag));
        }
        cmd.add(file.getAbsolutePath());
        // Missing parent folders are made first, because ffmpeg writes only into an existing
        // folder.
        file.getParentFile().mkdirs();
        try {
            // -y overwrites an existing file, and inheritIO sends ffmpeg's error output to the
            // test console. A non-zero exit, or a failure to start, ends in an
            // IllegalStateException, since the catch also wraps the exit-code exception.
            Process process = new ProcessBuilder(cmd).inheritIO().start();
            if (process.waitFor() != 0) {
                throw new IllegalStateException("ffmpeg failed: " + cmd);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
