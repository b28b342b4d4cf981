/*
 * The launcher's stand-in for the device's media decoder under Robolectric: Robolectric's
 * MediaPlayer shadow learns each source's duration from the media itself (a WAV file's header,
 * whether the source is a file, an asset inside the app package or an http URL). A source it can't
 * read fails once playback starts, as a bad source does on a device.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class DeviceMedia {
    private static final int PREPARE_MS = 50;

    private DeviceMedia() {
    }

    public static void install() {
        DataSource.setFileDescriptorTransform(DeviceMedia::fileKey);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String key = ReflectionHelpers.getField(source, "dataSource");
            int duration = durationOf(key);
            if (duration > 0) {
                // Preparing always takes a fixed 50 ms here, whatever the source, where on a
                // device the time depends on the source and how it is reached.
                return new MediaInfo(duration, PREPARE_MS);
            }
            // Only a RIFF/WAVE source yields a duration here; an MP3 or any other format that a
            // device's MediaPlayer decodes is given an error at offset 0 instead.
            MediaInfo bad = new MediaInfo(1000, PREPARE_MS);
            bad.scheduleErrorAtOffset(0, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
            return bad;
        });
    }

    /** An open file descriptor as "path#offset", so the decoder can read the file it points at. */
    private static String fileKey(FileDescriptor fd, long offset) {
        int n = ReflectionHelpers.getField(fd, "fd");
        try {
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + n)) + "#" + offset;
        } catch (IOException e) {
            return "fd" + n + "#" + offset;
        }
    }

    /** Duration in ms of the WAV audio behind key, or -1 when it can't be read. */
    static int durationOf(String key) {
        try (InputStream in = open(key)) {
            return wavDuration(new DataInputStream(in));
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    private static InputStream open(String key) throws IOException {
        if (key.startsWith("http://") || key.startsWith("https://")) {
            return new URL(key).openStream();
        }
        int hash = key.lastIndexOf('#');
        RandomAccessFile file = new RandomAccessFile(key.substring(0, hash), "r");
        file.seek(Long.parseLong(key.substring(hash + 1)));
        return Channels.newInputStream(file.getChannel());
    }

    private static int wavDuration(DataInputStream in) throws IOException {
        byte[] tag = new byte[4];
        in.readFully(tag);
        if (!"RIFF".equals(new String(tag, "US-ASCII"))) {
            return -1;
        }
        in.skipBytes(4);
        in.readFully(tag);
        if (!"WAVE".equals(new String(tag, "US-ASCII"))) {
            return -1;
        }
        long byteRate = 0;
        while (true) {
            in.readFully(tag);
            long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            String chunk = new String(tag, "US-ASCII");
            if ("fmt ".equals(chunk)) {
                in.skipBytes(8);
                byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                in.skipBytes((int) size - 12);
            } else if ("data".equals(chunk)) {
                return byteRate == 0 ? -1 : (int) (size * 1000 / byteRate);
            } else {
                in.skipBytes((int) size);
            }
        }
    }
}
