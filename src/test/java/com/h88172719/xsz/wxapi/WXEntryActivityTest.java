/*
 * Drives simulated WeChat responses and requests through Host.script and checks the resulting
 * lines. Each response opens WXEntryActivity, is rebroadcast under the weixinshare action with its
 * fields as extras, and the screen then closes. setUp clears the static UzWx.miniToApp, so only a
 * page that registers within the test gets extension info.
 */
package com.h88172719.xsz.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.uzmap.pkg.uzcore.uzmodule.Host;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** WeChat's responses and requests reaching the entry screen through the SDK's own channel. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Prefix of every broadcast line; the extras follow in key order.
     */
    private static final String ACTION = "broadcast com.h88172719.xsz.weixinshare ";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Host host;

    @Before
    public void setUp() {
        UzWx.miniToApp = null;
        host = new Host(RuntimeEnvironment.getApplication(), folder.getRoot(), null);
    }

    private List<String> run(String... commands) throws Exception {
        return host.script(commands);
    }

    @Test
    public void responsesAreBroadcastWithTheirExtrasAndTheScreenCloses() throws Exception {
        List<String> out = run("wechat auth 0 c0de");
        assertEquals(List.of("screen started WXEntryActivity", ACTION + "{code=c0de, errCode=0, msg=null, type=1}",
                "screen closed WXEntryActivity"), out);
        // A failed auth is broadcast the same way, with its error code and code.
        assertTrue(run("wechat auth -4 x").contains(ACTION + "{code=x, errCode=-4, msg=null, type=1}"));
        out = run("wechat mini -2 {\"a\":1}");
        // A mini program response carries its extMsg text unchanged, with type 19.
        assertTrue(out.contains(ACTION + "{errCode=-2, extMsg={\"a\":1}, msg=null, type=19}"));
        assertTrue(out.contains("screen closed WXEntryActivity"));
    }

    @Test
    public void aSubscribeResponseCarriesItsFields() throws Exception {
        // The subscribe command's arguments fill templateId, action, openId, scene and reserved,
        // in that order.
        assertEquals(List.of("screen started WXEntryActivity", ACTION + "{action=confirm, errCode=0, msg=null, openId=o1,"
                + " reserved=r, scene=1000, templateId=t1, type=18}", "screen closed WXEntryActivity"),
                run("wechat subscribe 0 t1 confirm o1 1000 r"));
    }

    @Test
    public void anAppExtendMessageHandsItsExtInfoToTheRegisteredPage() throws Exception {
        // Extension info that arrives before any page registers is dropped: only the screen opens
        // and closes.
        assertEquals(List.of("screen started WXEntryActivity", "screen closed WXEntryActivity"), run("wechat show app early"));
        List<String> out = run("UzWx.miniToApp {}", "wechat show app {\"p\":2}", "wechat show text hi");
        // Once miniToApp is registered, the ext info reaches it as the string app_params. A text
        // message opens and closes the screen without any reply.
        assertEquals(List.of("UzWx.miniToApp success {\"app_params\":\"{\\\"p\\\":2}\"}",
                "screen started WXEntryActivity", "screen closed WXEntryActivity",
                "screen started WXEntryActivity", "screen closed WXEntryActivity"), out);
    }
}
