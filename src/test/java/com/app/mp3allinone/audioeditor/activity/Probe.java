package com.app.mp3allinone.audioeditor.activity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/** What ffprobe reads from a file: "duration" and its tags (lower-case keys). */
final class Probe {
    private Probe() {
    }

    static Map<String, String> of(File file) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration:format_tags",
                "-of", "default=nw=1", file.getPath()).redirectErrorStream(true).start();
        Map<String, String> values = new HashMap<>();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = out.readLine()) != null; ) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    values.put(line.substring(0, eq).replace("TAG:", "").toLowerCase(), line.substring(eq + 1));
                }
            }
        }
        process.waitFor();
        return values;
    }

    static double seconds(File file) throws Exception {
        return Double.parseDouble(of(file).get("duration"));
    }
}
