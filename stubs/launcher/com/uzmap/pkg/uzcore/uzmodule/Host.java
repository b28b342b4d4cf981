/*
 * The launcher's engine: plays the part of the script engine that hosts the app's modules. It
 * runs one script command at a time (module calls and the user's actions on the screen in front)
 * and, after each, delivers what Android would: pending broadcasts, started screens (a running
 * singleTask/singleInstance screen gets the intent through onNewIntent), screens finished or moved
 * to the back. Every answer to the page, broadcast and screen change is printed as a line.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class Host {
    private static final Map<String, String> MODULES = Map.of(
            "UIMusicModule", "com.rallerel.nature.UIMusicModule",
            "UzBvRecongnizer", "com.example.bvrecognizer.UzBvRecongnizer",
            "UzWx", "com.uzmap.pkg.uzmodules.uzWx.UzWx");

    /** Every line printed so far. */
    public final List<String> lines = new ArrayList<>();

    private final Application app;
    private final File folder;
    private final PrintStream out;
    private final Map<String, UZModule> modules = new HashMap<>();
    /** Running screens, the last one not in the back is in front. */
    private final List<Screen> screens = new ArrayList<>();
    private int broadcastsPrinted;

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        boolean inBack;

        Screen(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }
    }

    /** folder: where the script's files are; it is also the engine's fs:// folder. */
    public Host(Application app, File folder, PrintStream out) {
        this.app = app;
        this.folder = folder;
        this.out = out;
        System.setProperty("uz.fs", folder.getAbsolutePath());
        DeviceMedia.install();
    }

    public void run(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "tap":
                front().findViewById(id(words[1])).performClick();
                break;
            case "back":
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "drag":
                drag((SeekBar) front().findViewById(id(words[1])), Integer.parseInt(words[2]));
                break;
            case "wait":
                waitFor(Long.parseLong(words[1]));
                break;
            case "shot":
                shot(file(words[1]));
                break;
            case "mic":
                System.setProperty("speech.mic", file(words[1]).getPath());
                break;
            case "serve":
                serve(Integer.parseInt(words[1]));
                break;
            case "wechat":
                wechat(words);
                break;
            case "clean":
                module(words[1]).onClean();
                break;
            default:
                call(line);
        }
        settle();
    }

    /** Runs the commands and returns the lines they printed. */
    public List<String> script(String... commands) throws Exception {
        int from = lines.size();
        for (String command : commands) {
            run(command);
        }
        return lines.subList(from, lines.size());
    }

    private void call(String line) throws Exception {
        int space = line.indexOf(' ');
        String head = space < 0 ? line : line.substring(0, space);
        // ${fs} stands for the script's folder, so a script can name an absolute path.
        String json = space < 0 ? "{}" : line.substring(space + 1).replace("${fs}", folder.getAbsolutePath());
        JSONObject params = new JSONObject(json);
        int dot = head.indexOf('.');
        UZModule module = module(head.substring(0, dot));
        UZModuleContext context = new UZModuleContext(head, params, this::answer);
        module.getClass().getMethod("jsmethod_" + head.substring(dot + 1), UZModuleContext.class)
                .invoke(module, context);
    }

    private UZModule module(String name) throws Exception {
        UZModule module = modules.get(name);
        if (module == null) {
            module = (UZModule) Class.forName(MODULES.get(name))
                    .getConstructor(UZWebView.class).newInstance(new UZWebView(app));
            modules.put(name, module);
        }
        return module;
    }

    /**
     * The delete flag is ignored, so every answer to a call is printed, even after an earlier
     * answer asked the engine to delete the page's callback, which there ends further answers.
     */
    private void answer(UZModuleContext call, boolean success, JSONObject ret, JSONObject err, boolean delete) {
        print(call.getName() + (success ? " success " + ret : " error " + ret + " " + err));
    }

    private void print(String line) {
        lines.add(line);
        if (out != null) {
            out.println(line);
        }
    }

    /**
     * Plays the WeChat app: builds the SDK's own response or request and sends it to this app's
     * WXEntryActivity through the SDK's channel, as WeChat does.
     * wechat auth ERRCODE CODE | wechat mini ERRCODE EXTMSG
     * | wechat subscribe ERRCODE TEMPLATEID ACTION OPENID SCENE RESERVED
     * | wechat show app EXTINFO | wechat show text TEXT
     */
    private void wechat(String[] words) {
        Bundle bundle = new Bundle();
        switch (words[1]) {
            case "auth":
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.errCode = Integer.parseInt(words[2]);
                auth.code = words[3];
                auth.toBundle(bundle);
                break;
            case "mini":
                WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
                mini.errCode = Integer.parseInt(words[2]);
                mini.extMsg = words[3];
                mini.toBundle(bundle);
                break;
            case "subscribe":
                // WeChat answers a subscribe request as a shown message whose messageExt holds the
                // answer; the SDK's handleIntent turns it into SubscribeMessage.Resp for onResp.
                ShowMessageFromWX.Req subscribe = new ShowMessageFromWX.Req();
                subscribe.message = new WXMediaMessage();
                subscribe.message.messageExt = new Uri.Builder().scheme("weixin").authority("subscribe")
                        .appendQueryParameter("wx_internal_resptype", "subscribemessage")
                        .appendQueryParameter("ret", words[2]).appendQueryParameter("template_id", words[3])
                        .appendQueryParameter("action", words[4]).appendQueryParameter("openid", words[5])
                        .appendQueryParameter("scene", words[6]).appendQueryParameter("reserved", words[7])
                        .build().toString();
                subscribe.toBundle(bundle);
                break;
            case "show":
                ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
                show.message = new WXMediaMessage("app".equals(words[2])
                        ? new WXAppExtendObject(words[3], (String) null) : new WXTextObject(words[3]));
                show.toBundle(bundle);
                break;
            default:
                throw new IllegalArgumentException("wechat " + words[1]);
        }
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG;
        args.content = "weixin://" + words[1];
        args.bundle = bundle;
        MMessageActV2.send(app, args);
    }

    /** Serves the script's folder over http on this machine (127.0.0.1), as a web server would. */
    private void serve(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = file(exchange.getRequestURI().getPath().substring(1));
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        print("serving " + folder + " at http://127.0.0.1:" + port + "/");
    }

    private File file(String name) {
        File file = new File(name);
        return file.isAbsolute() ? file : new File(folder, name);
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The screen in front. */
    public Activity front() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).inBack) {
                return screens.get(i).controller.get();
            }
        }
        throw new IllegalStateException("no screen in front");
    }

    private void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        listener.onStartTrackingTouch(bar);
        // setProgress reports onProgressChanged with fromUser false, unlike a finger drag on a
        // device, which reports true between the start and stop of tracking.
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private void waitFor(long ms) throws InterruptedException {
        for (long left = ms; left > 0; left -= 50) {
            // Each step moves the main looper's clock by up to 50 ms while only about 2 ms of real
            // time passes, unlike a device, where both clocks move together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
            Thread.sleep(2);
            settle();
        }
    }

    private void shot(File file) throws IOException {
        View decor = front().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        print("shot " + file);
    }

    /** Delivers what Android would after a command, until nothing more happens. */
    public void settle() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            printBroadcasts();
            changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                launch(next);
                changed = true;
            }
            printBroadcasts();
            for (Screen screen : new ArrayList<>(screens)) {
                Activity activity = screen.controller.get();
                String name = activity.getClass().getSimpleName();
                if (activity.isFinishing()) {
                    if (!screen.inBack) {
                        screen.controller.pause();
                    }
                    screen.controller.stop().destroy();
                    screens.remove(screen);
                    print("screen closed " + name);
                    changed = true;
                } else if (shadowOf(activity).isTaskMovedToBack()) {
                    // Android's moveTaskToBack moves every screen of the task to the back; here
                    // only the screen whose flag is set is paused and stopped.
                    ReflectionHelpers.setField(shadowOf(activity), "isTaskMovedToBack", false);
                    if (!screen.inBack) {
                        screen.controller.pause().stop();
                        screen.inBack = true;
                        print("screen to back " + name);
                    }
                    changed = true;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        ComponentName component = intent.getComponent();
        int mode;
        try {
            mode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            print("screen not found " + component);
            return;
        }
        String name = component.getClassName();
        // Only singleTask and singleInstance screens are reused. A singleTop screen already in
        // front is started again here, where Android hands it the intent through onNewIntent. A
        // reused singleTask screen keeps the screens above it running, where Android finishes
        // them. Intent flags such as FLAG_ACTIVITY_CLEAR_TOP are not looked at.
        for (Screen screen : screens) {
            if (screen.controller.get().getClass().getName().equals(name)
                    && (mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE || mode == ActivityInfo.LAUNCH_SINGLE_TASK)) {
                if (screen.inBack) {
                    screen.controller.restart();
                    screen.controller.newIntent(intent);
                    screen.controller.resume();
                    screen.inBack = false;
                } else {
                    screen.controller.newIntent(intent);
                }
                screens.remove(screen);
                screens.add(screen);
                print("screen to front " + screen.controller.get().getClass().getSimpleName());
                return;
            }
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            screens.add(new Screen(Robolectric.buildActivity(type, intent).setup()));
            print("screen started " + type.getSimpleName());
        } catch (ClassNotFoundException e) {
            print("screen not found " + name);
        }
    }

    private void printBroadcasts() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (; broadcastsPrinted < sent.size(); broadcastsPrinted++) {
            Intent intent = sent.get(broadcastsPrinted);
            print("broadcast " + intent.getAction() + " " + extras(intent.getExtras()));
        }
    }

    private static String extras(Bundle bundle) {
        StringBuilder text = new StringBuilder("{");
        if (bundle != null) {
            for (String key : new TreeSet<>(bundle.keySet())) {
                text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
            }
        }
        return text.append('}').toString();
    }
}
