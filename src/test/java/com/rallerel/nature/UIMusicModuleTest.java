package com.rallerel.nature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.uzmodule.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** The music player's jobs, run as the launcher runs them: module call -> broadcast -> screen -> player. */
@RunWith(RobolectricTestRunner.class)
public class UIMusicModuleTest {
    private static final String TRACKS = "UIMusicModule.playMusic {\"musics\":["
            + "{\"name\":\"A\",\"singer\":\"Sa\",\"filename\":\"fs://a.wav\",\"icon\":\"fs://none.png\",\"other\":\"a\",\"fenxiangSum\":4},"
            + "{\"name\":\"Gone\",\"filename\":\"fs://gone.wav\",\"icon\":\"fs://none.png\",\"other\":\"g\"},"
            + "{\"name\":\"B\",\"singer\":\"Sb\",\"filename\":\"fs://b.wav\",\"icon\":\"fs://none.png\",\"other\":\"b\"},"
            + "{\"name\":\"C\",\"singer\":\"Sc\",\"filename\":\"${fs}/c.wav\",\"icon\":\"fs://none.png\",\"other\":\"c\"}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Host host;

    @Before
    public void setUp() throws Exception {
        // Static fields outlive a single test, so they are reset here; otherwise an earlier test's
        // playlist and player state would carry over.
        UIMusicModule.itemDatas = null;
        UIMusicModule.isinitfirst = false;
        UIMusicConstans.moduleEndplayContext = null;
        UIMusicConstans.modulePauseContext = null;
        wav("a.wav", 2000);
        wav("b.wav", 1500);
        wav("c.wav", 1000);
        host = new Host(RuntimeEnvironment.getApplication(), folder.getRoot(), null);
    }

    /** 8 kHz 8-bit mono silence of the given length. */
    private void wav(String name, int ms) throws IOException {
        // 8000 samples a second at one byte each make 8 bytes per ms, so 2000 ms gives 16000 data
        // bytes.
        int size = ms * 8;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(folder.getRoot(), name)))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian but WAV fields are little-endian, hence
            // reverseBytes. The RIFF size counts everything after this field: 4 bytes of WAVE, 24
            // of the fmt chunk and 8 of the data header, 36 in all, plus the data.
            out.writeInt(Integer.reverseBytes(36 + size));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            // Two little-endian shorts in one int, format 1 (PCM) and 1 channel; the next two ints
            // are the sample rate and the byte rate, both 8000.
            out.writeInt(Integer.reverseBytes(0x00010001));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeInt(Integer.reverseBytes(8000));
            // Block align 1 and 8 bits per sample, again two shorts in one int.
            out.writeInt(Integer.reverseBytes(0x00080001));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(size));
            out.write(new byte[size]);
        }
    }

    private List<String> run(String... commands) throws Exception {
        return host.script(commands);
    }

    private JSONObject current() throws Exception {
        List<String> out = run("UIMusicModule.getCurrentPlayer {}");
        // findFirst().get() throws when no success line came back, for example when the call was
        // refused.
        String line = out.stream().filter(l -> l.startsWith("UIMusicModule.getCurrentPlayer success")).findFirst().get();
        return new JSONObject(line.substring(line.indexOf('{')));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private android.view.View view(String id) {
        // Resolves the id by its resource name in the front screen's package; findViewById gives
        // null when that screen has no such view.
        return host.front().findViewById(host.front().getResources().getIdentifier(id, "id", host.front().getPackageName()));
    }

    @Test
    public void playMusicPlaysFirstTrackSkippingMissingFilesAndRefusesASecondCall() throws Exception {
        // The second playMusic is sent 500 ms into playback. It must be refused with the message
        // saying the call can only initialise once.
        List<String> out = run(TRACKS, "wait 500", TRACKS);
        assertEquals("UIMusicModule.playMusic success {\"status\":true}", out.get(0));
        assertTrue(out.contains("screen started UIMusicActivity"));
        assertTrue(out.get(out.size() - 1).contains("本接口只能初始化一次"));
        // Gone is dropped, leaving A, B and C; B sits at position 1 but is expected to have id 2.
        assertEquals(3, UIMusicModule.itemDatas.size());
        assertEquals(2, UIMusicModule.itemDatas.get(1).getId());
        JSONObject now = current();
        assertEquals("A", now.getString("title"));
        // After 500 ms of waiting, at least 300 ms must have played; the slack covers start-up.
        assertTrue(now.getInt("currentTime") >= 300);
        assertEquals("A", text("tvTitle"));
        assertEquals("Sa", text("tvname"));
        // a.wav lasts 2000 ms, which the screen shows as 00:02.
        assertEquals("00:02", text("tvDuration"));
    }

    @Test
    public void callsBeforePlayMusicAreRefused() throws Exception {
        for (String call : new String[] {"showUI", "closeUI", "selectMusic", "getCurrentPlayer"}) {
            // These four calls answer with the message meaning there is no playback data. The next
            // four answer with the one saying playback must come first.
            assertTrue(run("UIMusicModule." + call + " {}").get(0).contains("没有播放数据"));
        }
        for (String call : new String[] {"stopMusic", "musicPlayPause", "musicNext", "musicPrevious"}) {
            assertTrue(run("UIMusicModule." + call + " {}").get(0).contains("需要执行播放操作后才能停止"));
        }
    }

    @Test
    public void addMusicAppendsAndRefusesDuplicatesMissingFilesAndNoData() throws Exception {
        run(TRACKS);
        List<String> out = run(
                "UIMusicModule.addMusic {\"data\":{\"name\":\"D\",\"filename\":\"fs://a.wav\",\"icon\":\"fs://x.png\",\"other\":\"d\"}}",
                "UIMusicModule.addMusic {\"data\":{\"name\":\"E\",\"filename\":\"fs://a.wav\",\"icon\":\"fs://x.png\",\"other\":\"b\"}}",
                "UIMusicModule.addMusic {\"data\":{\"name\":\"F\",\"filename\":\"fs://nope.wav\",\"icon\":\"fs://x.png\"}}",
                "UIMusicModule.addMusic {}");
        // D reuses a.wav yet is accepted with id 4. E is refused as already present because its
        // other, b, matches track B, so duplicates are judged by other, not by file. F's file is
        // missing, and an empty call has no data. Only D is added: 3 + 1 = 4.
        assertTrue(out.get(0), out.get(0).startsWith("UIMusicModule.addMusic success {\"status\":true,\"id\":4,\"title\":\"D\""));
        assertTrue(out.get(1).contains("当前数据已经存在"));
        assertTrue(out.get(2).contains("音乐文件不存在"));
        assertTrue(out.get(3).contains("没有播放数据"));
        assertEquals(4, UIMusicModule.itemDatas.size());
    }

    @Test
    public void selectMusicSwitchesTrackByOtherAndByIndex() throws Exception {
        run(TRACKS, "wait 200");
        // Selecting by other finds C. Index 1 counts in the three-track list A, B, C, so it gives
        // B, and index 3 is past the end, a parameter error. An unknown other gets the no-data
        // message, and the screen keeps showing B.
        run("UIMusicModule.selectMusic {\"other\":\"c\"}", "wait 200");
        assertEquals("C", current().getString("title"));
        run("UIMusicModule.selectMusic {\"index\":1}", "wait 200");
        assertEquals("B", current().getString("title"));
        assertTrue(run("UIMusicModule.selectMusic {\"index\":3}").get(0).contains("参数错误"));
        assertTrue(run("UIMusicModule.selectMusic {\"other\":\"zz\"}").get(0).contains("没有播放数据"));
        assertEquals("B", text("tvTitle"));
    }

    @Test
    public void showAndCloseUiMoveThePlayerWhilePlaybackGoesOn() throws Exception {
        run(TRACKS, "wait 200");
        // closeUI only sends the screen to the back: currentTime still grows while it is hidden.
        // The back key and a tap on playback also move it back rather than close it.
        assertTrue(run("UIMusicModule.closeUI {}").contains("screen to back UIMusicActivity"));
        int before = current().getInt("currentTime");
        run("wait 500");
        assertTrue(current().getInt("currentTime") > before);
        assertTrue(run("UIMusicModule.showUI {}").contains("screen to front UIMusicActivity"));
        assertTrue(run("back").contains("screen to back UIMusicActivity"));
        run("UIMusicModule.showUI {}");
        assertTrue(run("tap playback").contains("screen to back UIMusicActivity"));
    }

    @Test
    public void stopMusicClosesThePlayerAndAllowsANewPlayMusic() throws Exception {
        run(TRACKS, "wait 200");
        // Unlike a second playMusic while a list plays, one sent after stopMusic is accepted and
        // starts the screen again.
        assertTrue(run("UIMusicModule.stopMusic {}").contains("screen closed UIMusicActivity"));
        List<String> out = run(TRACKS);
        assertEquals("UIMusicModule.playMusic success {\"status\":true}", out.get(0));
        assertTrue(out.contains("screen started UIMusicActivity"));
    }

    @Test
    public void remoteControlPausesAndWrapsAroundTheList() throws Exception {
        // From the first track, previous wraps to the last one, C; next from C wraps to A.
        run(TRACKS, "wait 200", "UIMusicModule.musicPrevious {}", "wait 200");
        assertEquals("C", current().getString("title"));
        run("UIMusicModule.musicNext {}", "wait 200");
        assertEquals("A", current().getString("title"));
        run("UIMusicModule.musicPlayPause {}");
        // While paused, the position must not move in 700 ms; the second call resumes playback.
        int paused = current().getInt("currentTime");
        run("wait 700");
        assertEquals(paused, current().getInt("currentTime"));
        run("UIMusicModule.musicPlayPause {}", "wait 700");
        assertTrue(current().getInt("currentTime") > paused);
    }

    @Test
    public void playerButtonsAndTrackEndsReachThePageListeners() throws Exception {
        // Registers a page listener for each event name before playback. The first line each tap
        // returns is that listener's answer, carrying the current track.
        for (String name : new String[] {"closeui", "pinglun", "fenxiang", "roundpic", "downmusic", "pause", "next", "prev", "endplay"}) {
            run("UIMusicModule.addEventListener {\"name\":\"" + name + "\"}");
        }
        run(TRACKS, "wait 300");
        for (String button : new String[] {"pinglun", "fenxiang", "downmusic", "roundpic"}) {
            assertTrue(run("tap " + button).get(0).contains("\"title\":\"A\""));
        }
        assertTrue(run("tap playandpause").get(0).contains("\"title\":\"A\""));
        // The answer to next already names B, and previous returns to A.
        assertTrue(run("tap nextbtn").get(0).contains("\"title\":\"B\""));
        assertTrue(run("tap previousbtn").get(0).contains("\"title\":\"A\""));
        // A lasts 2000 ms, so it ends within 2300 ms: the endplay listener answers and playback
        // moves on to B.
        List<String> end = run("wait 2300");
        assertTrue(end.contains("UIMusicModule.addEventListener success {\"status\":true}"));
        assertEquals("B", current().getString("title"));
    }

    @Test
    public void playerScreenShowsBadgeAndSeeksByDragging() throws Exception {
        run(TRACKS, "wait 200");
        // A's fenxiangSum is 4 while it gives no download count. So the share image must be a
        // bitmap with a width, and the download image must not be that same bitmap.
        Bitmap badge = ((BitmapDrawable) ((ImageView) view("fenxiang")).getDrawable()).getBitmap();
        assertNotEquals(0, badge.getWidth());
        assertFalse(((ImageView) view("downmusic")).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) view("downmusic")).getDrawable()).getBitmap().sameAs(badge));
        // The expected range reads 750 as three quarters of A's 2000 ms, 1500, plus up to 400 ms
        // played since. Any time from 1500 to 1999 ms shows as 00:01.
        run("drag pbDuration 750", "wait 400");
        int at = current().getInt("currentTime");
        assertTrue("seeked to " + at, at >= 1500 && at < 2000);
        assertEquals("00:01", text("tvTimeElapsed"));
    }

    @Test
    public void aSourceThatCannotBeOpenedIsReleasedSoTheNextOnePlays() throws Exception {
        MediaService media = MediaService.instance("source-error");
        // A folder path can't be opened, so play fails. The same instance must then play a.wav,
        // which needs the failed source to have been let go.
        assertFalse(media.play(RuntimeEnvironment.getApplication(), folder.getRoot().getPath()));
        assertTrue(media.play(RuntimeEnvironment.getApplication(), new File(folder.getRoot(), "a.wav").getPath()));
        run("wait 200");
        assertTrue(media.isPlaying());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: data that is no image gives null
    public void aBackgroundUrlThatIsNoImageLeavesTheDefaultColour() throws Exception {
        // The background URL points at the server started by serve 18771 and asks for a.wav, which
        // is audio, not an image.
        run("serve 18771", "UIMusicModule.playMusic {\"musics\":[{\"name\":\"A\",\"filename\":\"fs://a.wav\","
                + "\"icon\":\"fs://none.png\",\"background\":\"http://127.0.0.1:18771/a.wav\"}]}");
        // Polls up to 200 times, sleeping 10 ms of real time and letting the script wait 50 ms,
        // until detailroot has a background; that background must then be the plain colour.
        for (int i = 0; i < 200 && view("detailroot").getBackground() == null; i++) {
            Thread.sleep(10);
            run("wait 50");
        }
        assertEquals(0xFF8B8989, ((ColorDrawable) view("detailroot").getBackground()).getColor());
    }
}
