// Device stand-in (tests only): runs the bundled ffmpeg/ffprobe to make and measure test media.
package young.editor.mediator.device;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.bytedeco.javacpp.Loader;

/** Runs the ffmpeg/ffprobe executables shipped in org.bytedeco:ffmpeg's native jar. */
public final class Ff {
    private Ff() {}

    private static String ffmpeg, ffprobe;

    public static synchronized String ffmpeg() {
        if (ffmpeg == null) ffmpeg = prepare(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class));
        return ffmpeg;
    }

    public static synchronized String ffprobe() {
        if (ffprobe == null) ffprobe = prepare(Loader.load(org.bytedeco.ffmpeg.ffprobe.class));
        return ffprobe;
    }

    /** The x86_64 jar ships libva.so/libva-drm.so whose SONAMEs are libva.so.2/libva-drm.so.2:
     *  add those names next to them so the child process finds them via LD_LIBRARY_PATH. */
    private static String prepare(String exe) {
        java.nio.file.Path dir = java.nio.file.Paths.get(exe).getParent();
        for (String lib : new String[] {"libva.so", "libva-drm.so"}) {
            java.nio.file.Path plain = dir.resolve(lib), versioned = dir.resolve(lib + ".2");
            try {
                if (java.nio.file.Files.exists(plain) && !java.nio.file.Files.exists(versioned))
                    java.nio.file.Files.createSymbolicLink(versioned, plain.getFileName());
            } catch (java.nio.file.FileAlreadyExistsException ignored) {
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return exe;
    }

    public static final class Result {
        public final int exit; public final String output;
        Result(int exit, String output) { this.exit = exit; this.output = output; }
        @Override public String toString() { return "exit=" + exit + "\n" + output; }
    }

    /** Runs exe with args, stderr merged into stdout; returns exit code and output. */
    public static Result exec(String exe, String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(exe);
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        // the bundled libav* have no RUNPATH: let their own deps (libva.so.2, libdrm.so.2, ...) be found beside them
        pb.environment().put("LD_LIBRARY_PATH", new File(exe).getParent());
        Process p = pb.start();
        p.getOutputStream().close();               // ffmpeg must not wait for stdin
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) { in.transferTo(out); }
        return new Result(p.waitFor(), out.toString("UTF-8"));
    }

    /** ffmpeg with -hide_banner -nostdin -loglevel error prepended; throws on non-zero exit. */
    public static String ffmpeg(String... args) throws Exception {
        List<String> all = new ArrayList<>(Arrays.asList("-hide_banner", "-nostdin", "-loglevel", "error"));
        all.addAll(Arrays.asList(args));
        Result r = exec(ffmpeg(), all.toArray(new String[0]));
        if (r.exit != 0) throw new AssertionError("ffmpeg " + all + " failed: " + r);
        return r.output;
    }

    /** Duration in ms of a media file as measured by ffprobe (format duration). */
    public static long durationMs(File f) throws Exception {
        Result r = exec(ffprobe(), "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", f.getAbsolutePath());
        if (r.exit != 0) throw new AssertionError("ffprobe failed: " + r);
        return Math.round(Double.parseDouble(r.output.trim()) * 1000);
    }

    /** What a phone's decoder reads of a file: its length and whether it holds a picture. */
    public static final class Media {
        public final long durationMs; public final boolean video;
        Media(long durationMs, boolean video) { this.durationMs = durationMs; this.video = video; }
    }

    /** The file's media as ffprobe reads it, or null when it is no media (unreadable, or without a duration). */
    public static Media probe(File f) {
        try {
            Result r = exec(ffprobe(), "-v", "error", "-show_entries", "format=duration:stream=codec_type",
                    "-of", "default=noprint_wrappers=1", f.getAbsolutePath());
            java.util.regex.Matcher d = java.util.regex.Pattern.compile("duration=([0-9.]+)").matcher(r.output);
            if (r.exit != 0 || !d.find()) return null;
            return new Media(Math.round(Double.parseDouble(d.group(1)) * 1000), r.output.contains("codec_type=video"));
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    /** "codec_type:codec_name" per stream, e.g. [video:mpeg4, audio:aac]. */
    public static List<String> streams(File f) throws Exception {
        Result r = exec(ffprobe(), "-v", "error", "-show_entries", "stream=codec_type,codec_name",
                "-of", "csv=p=0", f.getAbsolutePath());
        if (r.exit != 0) throw new AssertionError("ffprobe failed: " + r);
        List<String> list = new ArrayList<>();
        for (String line : r.output.trim().split("\\R")) {
            String[] parts = line.split(",");          // codec_name,codec_type
            list.add(parts[1] + ":" + parts[0]);
        }
        return list;
    }
}
