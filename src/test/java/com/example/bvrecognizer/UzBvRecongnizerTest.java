package com.example.bvrecognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.Host;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The speech module's jobs, run as the launcher runs them, over the speech SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UzBvRecongnizerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Host host;

    @Before
    public void setUp() throws Exception {
        // These contexts are static, so a listener left over from an earlier test would otherwise
        // receive this test's replies.
        UzBvRecongnizer.openModuleContext = null;
        UzBvRecongnizer.volumeModuleContext = null;
        // Cleared so a speech.mic value from an earlier test does not carry over.
        System.clearProperty("speech.mic");
        audio("hello.pcm", 500, "hello world");
        audio("wake.pcm", 300, "ok hello robot");
        // Its text matches the wakeupWords the wakeup tests expect in their trigger replies.
        Files.write(new File(folder.getRoot(), "wake.bin").toPath(), "hello robot\n".getBytes());
        Files.write(new File(folder.getRoot(), "grammar.bsg").toPath(), "$x: play $x\n".getBytes());
        host = new Host(RuntimeEnvironment.getApplication(), folder.getRoot(), null);
    }

    /** 16 kHz 16-bit PCM of ms milliseconds, and the words said in it (null: none). */
    private void audio(String name, int ms, String words) throws Exception {
        // 32 bytes per millisecond is 16 samples of 2 bytes. For example, 500 ms gives 16000
        // bytes, the size the first test expects for the kept copy.
        byte[] pcm = new byte[ms * 32];
        for (int i = 0; i < pcm.length; i += 2) {
            // Only the high byte of each little-endian sample is set, so samples are +8192 or
            // -8192 (0x2000 and 0xE000). They switch every 16 samples, giving a 500 Hz square wave
            // at a quarter of full scale.
            pcm[i + 1] = (byte) (i % 64 < 32 ? 0x20 : -0x20);
        }
        Files.write(new File(folder.getRoot(), name).toPath(), pcm);
        // The words file sits beside the audio as name + ".txt". The tests expect recognition of a
        // file to return those words, and an error for audio without one.
        if (words != null) {
            Files.write(new File(folder.getRoot(), name + ".txt").toPath(), words.getBytes());
        }
    }

    private List<String> run(String... commands) throws Exception {
        return host.script(commands);
    }

    private String lastParams() {
        // These lines come from MyRecognizer.start through L.i, which logs only while L.isDebug is
        // true.
        List<String> starts = ShadowLog.getLogsForTag("MyRecognizer").stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("asr params")).collect(Collectors.toList());
        // The JSON text escapes slashes as \/, so that is undone before paths are compared. When a
        // test starts several times, the last start's parameters are used.
        return starts.get(starts.size() - 1).replace("\\/", "/");
    }

    @Test
    public void startListeningRecognisesAFileReportingVolumesAndKeepingTheAudio() throws Exception {
        List<String> out = run("UzBvRecongnizer.setVolumeChangeListener {}",
                "UzBvRecongnizer.startListening {\"language\":\"en-GB\",\"infile\":\"fs://hello.pcm\","
                        + "\"outfile\":\"fs://kept.pcm\",\"volume\":true}", "wait 700");
        // Each volume report is answered on the setVolumeChangeListener context; with volume
        // enabled, five reports of 25 arrive for this signal.
        assertEquals(5, out.stream().filter(l -> l.equals("UzBvRecongnizer.setVolumeChangeListener success {\"volume\":25}")).count());
        assertEquals("UzBvRecongnizer.startListening success {\"result\":\"hello world\",\"status\":\"result\"}",
                out.get(out.size() - 1));
        // With outfile set, all 16000 bytes of the input are kept.
        assertEquals(16000, new File(folder.getRoot(), "kept.pcm").length());
        String params = lastParams();
        assertTrue(params, params.contains("\"pid\":1737"));
        assertTrue(params, params.contains("\"infile\":\"" + folder.getRoot() + "/hello.pcm\""));
        assertTrue(params, params.contains("\"accept-audio-data\":true"));
    }

    @Test
    public void languageChoosesThePid() throws Exception {
        String[][] cases = {{"cmn-Hans-CN", "1536"}, {"sichuan-Hans-CN", "1837"}, {"yue-Hans-CN", "1637"},
                {"en-GB", "1737"}, {"", "1536"}, {"fr-FR", "1536"}};
        for (String[] c : cases) {
            run("UzBvRecongnizer.startListening {\"language\":\"" + c[0] + "\",\"infile\":\"fs://hello.pcm\"}");
            // The trailing comma keeps 1536 from matching a longer number. Empty and unknown
            // languages fall back to 1536.
            assertTrue(c[0], lastParams().contains("\"pid\":" + c[1] + ","));
        }
    }

    @Test
    public void volumeIsOffByDefaultAndNoOutfileKeepsNoAudio() throws Exception {
        List<String> out = run("UzBvRecongnizer.setVolumeChangeListener {}",
                "UzBvRecongnizer.startListening {\"infile\":\"fs://hello.pcm\"}", "wait 700");
        // Without volume:true the page gets no volume reply, even though a listener is set.
        assertFalse(out.stream().anyMatch(l -> l.contains("volume")));
        assertTrue(lastParams().contains("\"accept-audio-volume\":false"));
        // Without outfile the accept-audio-data key is absent, not false.
        assertFalse(lastParams().contains("accept-audio-data"));
        assertTrue(out.get(out.size() - 1).contains("hello world"));
    }

    @Test
    public void recognitionErrorsReachThePage() throws Exception {
        audio("noise.pcm", 200, null);
        List<String> out = run("UzBvRecongnizer.startListening {\"infile\":\"fs://noise.pcm\"}", "wait 300",
                "UzBvRecongnizer.startListening {}", "wait 100");
        // Audio without a words file ends with code 7, and a start without infile ends with code
        // 3, each as a reply carrying code and msg.
        assertTrue(out.get(0), out.get(0).contains("\"code\":7"));
        assertTrue(out.get(1), out.get(1).contains("\"code\":3"));
    }

    @Test
    public void offlineGrammarIsLoadedAndAMissingOneReported() throws Exception {
        List<String> out = run("UzBvRecongnizer.startListening {\"infile\":\"fs://hello.pcm\","
                + "\"offLineSet\":{\"grammarPath\":\"fs://grammar.bsg\",\"slotData\":{\"x\":[\"a\"]}}}", "wait 700");
        // A grammar makes the start parameters begin with decoder 2 and nlu enabled. The single
        // output line is the result, so the load produced no reply.
        assertTrue(lastParams(), lastParams().startsWith("asr params: {\"decoder\":2,\"nlu\":\"enable\""));
        assertEquals(1, out.size());
        out = run("UzBvRecongnizer.startListening {\"infile\":\"fs://hello.pcm\","
                + "\"offLineSet\":{\"grammarPath\":\"fs://none.bsg\"}}", "wait 700");
        // A missing grammar is reported first with code 10, yet recognition still runs and returns
        // its words.
        assertTrue(out.get(0), out.get(0).contains("\"code\":10"));
        assertTrue(out.get(1).contains("hello world"));
    }

    @Test
    public void stopAndCancelEndRecognitionAndTheNextStartBuildsANewRecognizer() throws Exception {
        for (String end : new String[] {"stopListening", "cancel"}) {
            List<String> out = run("UzBvRecongnizer.startListening {\"infile\":\"fs://hello.pcm\"}", "wait 200",
                    "UzBvRecongnizer." + end + " {}", "wait 700");
            // Both stopListening and cancel leave the page with no reply at all, not even an
            // error.
            assertTrue(end, out.isEmpty());
        }
        // A start after cancel still recognises, so ending one recognition does not block the
        // next.
        List<String> out = run("UzBvRecongnizer.startListening {\"infile\":\"fs://hello.pcm\"}", "wait 700");
        assertTrue(out.get(0).contains("hello world"));
    }

    @Test
    public void wakeupHearsTheWakeWordWithTheBundledOrAGivenModel() throws Exception {
        List<String> out = run("mic wake.pcm", "UzBvRecongnizer.startWakeup {}", "wait 400",
                "UzBvRecongnizer.stopWakeup {}",
                "UzBvRecongnizer.startWakeup {\"wakeupFilePath\":\"fs://wake.bin\"}", "wait 400",
                "UzBvRecongnizer.stopWakeup {}");
        assertEquals("UzBvRecongnizer.startWakeup success {\"wakeupWords\":\"hello robot\",\"status\":\"triggered\"}", out.get(0));
        assertEquals("UzBvRecongnizer.stopWakeup success {\"status\":\"unLoaded\"}", out.get(1));
        assertEquals(out.get(0), out.get(2));
        assertEquals(out.get(1), out.get(3));
    }

    @Test
    public void wakeupWithAnUnreadableModelOrNothingStartedAnswersAsTheModuleSays() throws Exception {
        // stopWakeup with nothing started answers nothing.
        assertTrue(run("UzBvRecongnizer.stopWakeup {}").isEmpty());
        new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "WakeUp.bin").delete();
        List<String> out = run("mic wake.pcm", "UzBvRecongnizer.startWakeup {\"wakeupFilePath\":\"fs://no/WakeUp.bin\"}", "wait 400");
        // A single error is the whole output: no trigger follows, even though the microphone
        // carries the wake phrase.
        assertEquals(List.of("UzBvRecongnizer.startWakeup error {\"status\":false} {\"msg\":\"cant find WakeUp.bin file\"}"), out);
        // A model that can't be copied to external storage: no engine starts on what is there.
        new File(Environment.getExternalStorageDirectory(), "WakeUp.bin").mkdirs();
        out = run("UzBvRecongnizer.startWakeup {\"wakeupFilePath\":\"fs://wake.bin\"}", "wait 400");
        assertEquals(List.of("UzBvRecongnizer.startWakeup error {\"status\":false} {\"msg\":\"cant copy WakeUp.bin file\"}"), out);
    }

    @Test
    public void aLaterStartWakeupIsAnsweredOnItsOwnCall() throws Exception {
        // The module is called directly so that each start gets its own context, named first or
        // second, whose replies are recorded under that name.
        UzBvRecongnizer module = new UzBvRecongnizer(new UZWebView(RuntimeEnvironment.getApplication()));
        List<String> heard = new ArrayList<>();
        run("mic wake.pcm");
        for (String call : new String[] {"first", "second"}) {
            module.jsmethod_startWakeup(new UZModuleContext(call, new JSONObject(),
                    (context, success, ret, err, delete) -> heard.add(context.getName() + " " + ret)));
            run("wait 400");
        }
        // Each start is answered on its own call's context, not on the first one.
        assertEquals(List.of("first {\"wakeupWords\":\"hello robot\",\"status\":\"triggered\"}",
                "second {\"wakeupWords\":\"hello robot\",\"status\":\"triggered\"}"), heard);
    }

    @Test
    public void onCleanReleasesBothEnginesAndClearsTheContexts() throws Exception {
        // Cleaning the module right after starting both engines must leave no output, though
        // volume and recognition were requested.
        List<String> out = run("mic wake.pcm", "UzBvRecongnizer.setVolumeChangeListener {}",
                "UzBvRecongnizer.startListening {\"infile\":\"fs://hello.pcm\",\"volume\":true}",
                "UzBvRecongnizer.startWakeup {}", "clean UzBvRecongnizer", "wait 700");
        assertTrue(out.isEmpty());
        // Both static contexts are cleared by the clean.
        assertNull(UzBvRecongnizer.openModuleContext);
        assertNull(UzBvRecongnizer.volumeModuleContext);
    }
}
