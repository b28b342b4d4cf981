/*
 * Bridges script calls to a native music player. Each jsmethod_ method checks or edits the static
 * playlist itemDatas, then starts UIMusicActivity or sends a broadcast whose action is one of the
 * constants below. playMusic builds the list and opens the screen. It is accepted only once until
 * stopMusic clears itemDatas and resets isinitfirst, and addMusic can also create the list.
 * Callback contexts from addEventListener and getCurrentPlayer are kept in static fields of
 * UIMusicConstans. Ids follow list order but can have gaps where a local file was missing, so list
 * positions and entry ids are handled separately.
 */
package com.rallerel.nature;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All playlist state here is static, so it outlives any one module instance and is shared by every
 * instance.
 */
public class UIMusicModule extends UZModule {

    /**
     * Current playlist. Null means nothing is loaded, and every method except addEventListener,
     * playMusic and addMusic answers that case with an error; stopMusic sets it back to null.
     */
    public static ArrayList<MusicInfo> itemDatas;
    /**
     * Set true only on the success path of playMusic and reset only by stopMusic; addMusic never
     * changes it.
     */
    public static boolean isinitfirst = false; //只能初始化一次,上次未销毁,无法进行重新初始化
    /**
     * ACTION_CLOSEUI through ACTION_ROUNDPIC, and ACTION_RESIVECURRENTPLAY, are not sent by any
     * method of this class; each remaining action is sent by one of its jsmethod_ calls.
     */
    public static String ACTION_CLOSEUI = "com.rallerel.nature.ACTION_CLOSEUI";
    public static String ACTION_DOWNMUSIC = "com.rallerel.nature.ACTION_DOWNMUSIC";
    public static String ACTION_PINGLUN = "com.rallerel.nature.ACTION_PINGLUN";
    public static String ACTION_FENXIANG = "com.rallerel.nature.ACTION_FENXIANG";
    public static String ACTION_ROUNDPIC = "com.rallerel.nature.ACTION_ROUNDPIC";

    /**
     * Sent by closeUI, which leaves the playlist and the init flag in place.
     */
    public static String ACTION_SEND_CLOSEUI = "com.rallerel.nature.ACTION_SEND_CLOSEUI";

    /**
     * Sent by stopMusic just before the playlist is dropped.
     */
    public static String ACTION_SEND_STOP = "com.rallerel.nature.ACTION_SEND_STOP";
    public static String ACTION_PLAYFIRST = "com.rallerel.nature.PLAYFIRST";
    public static String ACTION_PLAYSELECT = "com.rallerel.nature.PLAYSELECT";
    public static String ACTION_SENDCURRENTPLAY = "com.rallerel.nature.SENDCURRENTPLAY";
    public static String ACTION_RESIVECURRENTPLAY = "com.rallerel.nature.RESIVECURRENTPLAY";
    public static String ACTION_SEND_MUSICPLAYPAUSE = "com.rallerel.nature.MUSICPLAYPAUSE";
    public static String ACTION_SEND_MUSICPREVIOUS = "com.rallerel.nature.MUSICPREVIOUS";
    public static String ACTION_SEND_MUSICNEXT = "com.rallerel.nature.MUSICNEXT";

    public UIMusicModule(UZWebView webView) {
        super(webView);
    }

    /**
     * Keeps the callback context for one named event in a static UIMusicConstans field. A later
     * call with the same name replaces the stored context, and unknown or empty names are ignored
     * without any reply.
     */
    public void jsmethod_addEventListener(final UZModuleContext moduleContext) {

        String name = moduleContext.optString("name");
        if ("closeui".equals(name)) {
            UIMusicConstans.modulecloseuiContext = moduleContext;
        } else if ("pinglun".equals(name)) {
            UIMusicConstans.modulepinglunContext = moduleContext;
        } else if ("fenxiang".equals(name)) {
            UIMusicConstans.modulefenxiangContext = moduleContext;
        } else if ("roundpic".equals(name)) {
            UIMusicConstans.moduleroundpicContext = moduleContext;
        } else if ("downmusic".equals(name)) {
            UIMusicConstans.moduledownmusicContext = moduleContext;
        } else if ("pause".equals(name)) {
            UIMusicConstans.modulePauseContext = moduleContext;
        } else if ("next".equals(name)) {
            UIMusicConstans.moduleNextContext = moduleContext;
        } else if ("prev".equals(name)) {
            UIMusicConstans.modulePrevContext = moduleContext;
        } else if ("endplay".equals(name)) {
            UIMusicConstans.moduleEndplayContext = moduleContext;
        }
    }

    // 初始化播放器
    public void jsmethod_playMusic(final UZModuleContext moduleContext) {
        // A second call before stopMusic fails with status false and leaves the current list,
        // screen and options untouched.
        if (isinitfirst) {
            try {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                ret.put("status", false);
                err.put("msg", "本接口只能初始化一次!");
                moduleContext.error(ret, err, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The widget info is stored on every accepted call, even when musics is missing or
            // empty.
            UIMusicConstans.mWidgetInfo = getWidgetInfo();
            JSONArray musicsArray = moduleContext.optJSONArray("musics");
            String ttf = moduleContext.optString("ttf");
            String iconttf = "";
            if (!TextUtils.isEmpty(ttf)) {
                if (ttf.startsWith("widget://")) {
                    iconttf = ttf.replace("://", "/");//外部字体
                }
            }
            // The button switches default to true and the text sizes default to 20 when the
            // options are absent.
            boolean downmusicBtn = moduleContext.optBoolean("downmusicBtn", true);
            boolean fenxiangBtn = moduleContext.optBoolean("fenxiangBtn", true);
            boolean pinglunBtn = moduleContext.optBoolean("pinglunBtn", true);
            boolean isShowUi = moduleContext.optBoolean("isShowUi", true);
            int nameTextSize = moduleContext.optInt("nameTextSize", 20);
            int singerTextSize = moduleContext.optInt("singerTextSize", 20);
            // Tracks are collected into temp first, so itemDatas is only changed after the whole
            // array has been parsed.
            ArrayList<MusicInfo> temp = new ArrayList<>();
            if (musicsArray != null) {
                for (int i = 0; i < musicsArray.length(); i++) {
                    JSONObject itemDataObj = musicsArray.optJSONObject(i);
                    MusicInfo itemData = new MusicInfo(itemDataObj);
                    // The id is the array position, fixed before filtering, so skipped files leave
                    // gaps: with three tracks and the second file missing, the kept ids are 0 and
                    // 2.
                    itemData.setId(i);
                    String url = itemData.getUrl();
                    if (!url.startsWith("http://")) {
                        String path = makeRealPath(url);
                        // An absolute result is a local file that must exist, otherwise the track
                        // is dropped without an error; a non-absolute result is stored as
                        // resolved, with no check.
                        if (path.startsWith("/")) {
                            //判断文件是否存在
                            if (fileIsExists(path)) {
                                itemData.setUrl(path);
                            } else {
                                continue;
                            }
                        } else {
                            itemData.setUrl(path);
                        }
                    }
                    String icon = itemData.getAlbum();
                    // The album picture is resolved the same way but never checked for existence.
                    if (!icon.startsWith("http://")) {
                        String iconPath = makeRealPath(icon);
                        itemData.setAlbum(iconPath);
                    }
                    temp.add(itemData);
                }
            }
            // itemDatas can already exist while isinitfirst is false, when addMusic ran before
            // playMusic; that list is then cleared and replaced by the parsed tracks.
            if (itemDatas == null) {//第一次播放
                itemDatas = new ArrayList<MusicInfo>();
                itemDatas.addAll(temp);
                // Only the display options travel as extras; the tracks stay in the static
                // itemDatas.
                Intent intent = new Intent(context(), UIMusicActivity.class);
                intent.putExtra("ttf", iconttf);
                intent.putExtra("downmusicBtn", downmusicBtn);
                intent.putExtra("fenxiangBtn", fenxiangBtn);
                intent.putExtra("pinglunBtn", pinglunBtn);
                intent.putExtra("nameTextSize", nameTextSize);
                intent.putExtra("singerTextSize",singerTextSize);
                intent.putExtra("isShowUi", isShowUi);
                startActivity(intent);
            } else {//之前已经播放
                // The same list object is refilled rather than replaced, so any code holding this
                // reference sees the new tracks.
                itemDatas.clear();
                itemDatas.addAll(temp);
                Intent intent = new Intent(context(), UIMusicActivity.class);
                intent.putExtra("ttf", iconttf);
                intent.putExtra("downmusicBtn", downmusicBtn);
                intent.putExtra("fenxiangBtn", fenxiangBtn);
                intent.putExtra("pinglunBtn", pinglunBtn);
                intent.putExtra("nameTextSize", nameTextSize);
                intent.putExtra("singerTextSize",singerTextSize);
                intent.putExtra("isShowUi", isShowUi);
                startActivity(intent);
                // Unlike the first-load branch, this one also broadcasts ACTION_PLAYFIRST after
                // starting the screen.
                Intent broadcast = new Intent();
                broadcast.setAction(ACTION_PLAYFIRST);
                context().sendBroadcast(broadcast);
            }
            // The flag is raised only here, after the success reply, so the error branches leave
            // later playMusic calls allowed.
            try {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                moduleContext.success(ret, true);
                isinitfirst = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Appends one track from data without opening the screen. It creates the list when none
     * exists, so it can run before playMusic.
     */
    public void jsmethod_addMusic(final UZModuleContext moduleContext) {

        JSONObject jsonObject = moduleContext.optJSONObject("data");
        if (jsonObject == null) {
            try {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                ret.put("status", false);
                err.put("msg", "没有播放数据");
                moduleContext.error(ret, err, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // A list created here makes a later playMusic take its refill branch, since
            // isinitfirst stays false.
            if (itemDatas == null) {
                itemDatas = new ArrayList<MusicInfo>();
            }
            try {
                final MusicInfo itemData = new MusicInfo(jsonObject);
                //若other已存在则不允许重复添加，否则新id为最后一条的id加1
                if (!TextUtils.isEmpty(itemData.getOther())){
                    // The first stored entry with an equal other ends the search with an error,
                    // and the list stays unchanged. Entries without other skip this check and can
                    // repeat.
                    boolean isAdd = true;
                    for (MusicInfo info:itemDatas){
                        if (itemData.getOther().equals(info.getOther())){
                            isAdd = false;
                            try {
                                JSONObject ret = new JSONObject();
                                JSONObject err = new JSONObject();
                                ret.put("status", false);
                                err.put("msg", "当前数据已经存在");
                                moduleContext.error(ret, err, true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                    if (!isAdd){
                        return;
                    }else{
                        // The new id follows the last entry's: after ids 0, 2 and 3 it is 4, even
                        // where playMusic skipped a missing file.
                        itemData.setId(nextId());
                    }
                }else{
                    // Without other the entry is appended with the next id, whatever its content.
                    itemData.setId(nextId());
                }
                // Resolution follows playMusic, except that a missing local file is reported as an
                // error instead of being skipped; the id computed above is then discarded and the
                // list is unchanged.
                String url = itemData.getUrl();
                if (!url.startsWith("http://")) {
                    String path = makeRealPath(url);
                    if (path.startsWith("/")) {
                        if (fileIsExists(path)) {
                            itemData.setUrl(path);
                        } else {
                            try {
                                JSONObject ret = new JSONObject();
                                JSONObject err = new JSONObject();
                                ret.put("status", false);
                                err.put("msg", "音乐文件不存在");
                                moduleContext.error(ret, err, true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                    } else {
                        itemData.setUrl(path);
                    }

                }
                String icon = itemData.getAlbum();
                if (!icon.startsWith("http://")) {
                    String iconPath = makeRealPath(icon);
                    itemData.setAlbum(iconPath);
                }
                // Appending at the end keeps the new entry's id the largest, so nextId stays
                // correct for the following call.
                itemDatas.add(itemData);
                JSONObject ret = new JSONObject();
                // Reads back the last element, which is the entry just added, to build the reply.
                MusicInfo data = itemDatas.get(itemDatas.size()-1);
                if (data == null){
                    ret.put("status",false);
                }else {
                    ret.put("status", true);
                    ret.put("id",data.getId());
                    ret.put("title",data.getTitle());
                    ret.put("url",data.getUrl());
                    ret.put("pic",data.getAlbum());
                    ret.put("other",data.getOther());
                }
                moduleContext.success(ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", false);
                    moduleContext.success(ret, true);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

        }

    }

    /**
     * Selects a track by other when it is given, otherwise by list position. The player is told
     * the entry's position, which differs from its id once a missing file was skipped.
     */
    public void jsmethod_selectMusic(final UZModuleContext moduleContext) {
        // Without a list there is nothing to select, so the call fails with status false.
        if (itemDatas == null) {
            try {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                ret.put("status", false);
                err.put("msg", "没有播放数据");
                moduleContext.error(ret, err, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            //优先按other查找
            String other = moduleContext.optString("other");
            // A non-empty other takes priority, and the index argument is then ignored.
            if (!TextUtils.isEmpty(other)){
                //从集合中得到相应的数据
                MusicInfo temp = null;
                // The loop does not stop at a match, so when several entries share other the last
                // one is chosen; playMusic does not reject duplicates.
                for (MusicInfo info:itemDatas){
                    if (other.equals(info.getOther())){
                        temp = info;
                    }
                }
                try {
                    JSONObject ret = new JSONObject();
                    if (temp == null) {
                        JSONObject err = new JSONObject();
                        ret.put("status", false);
                        err.put("msg", "没有播放数据");
                        moduleContext.error(ret, err, true);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(ACTION_PLAYSELECT);
                        Bundle bundle = new Bundle();
                        // The broadcast carries the list position under the key id, while the
                        // reply carries the entry's own id: with ids 0 and 2 kept, selecting the
                        // second entry sends 1 and returns 2.
                        bundle.putInt("id", itemDatas.indexOf(temp));
                        intent.putExtras(bundle);
                        context().sendBroadcast(intent);
                        ret.put("status", true);
                        ret.put("id",temp.getId());
                        ret.put("title",temp.getTitle());
                        ret.put("url", temp.getUrl());
                        ret.put("pic", temp.getAlbum());
                        ret.put("other", temp.getOther());
                        moduleContext.success(ret, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returning here keeps the index path from running once other was given, whether
                // or not it matched.
                return;
            }
            // The index is a position in itemDatas and defaults to 0; because of gaps it can differ
            // from the entry's id.
            int index = moduleContext.optInt("index", 0);
            // An index below 0 or at least the list size gets a parameter error, so an empty list
            // rejects every index, including the default 0.
            if (index >= 0 && index < itemDatas.size()) {
                try {
                    MusicInfo data = itemDatas.get(index);
                    JSONObject ret = new JSONObject();
                    if (data == null) {
                        ret.put("status", false);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(ACTION_PLAYSELECT);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", index);
                        intent.putExtras(bundle);
                        context().sendBroadcast(intent);
                        ret.put("status", true);
                        ret.put("id",data.getId());
                        ret.put("title", data.getTitle());
                        ret.put("url", data.getUrl());
                        ret.put("pic", data.getAlbum());
                        ret.put("other", data.getOther());

                    }
                    // A null entry still gets a success reply, with status false and no broadcast.
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject ret = new JSONObject();
                    JSONObject err = new JSONObject();
                    ret.put("status", false);
                    err.put("msg", "参数错误");
                    moduleContext.error(ret, err, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Asks the player by broadcast for the current track. This method sends no result itself; its
     * context replaces any earlier one in UIMusicConstans.modulesendcurrentContext.
     */
    public void jsmethod_getCurrentPlayer(final UZModuleContext moduleContext) {
        if (itemDatas == null) {
            try {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                ret.put("status", false);
                err.put("msg", "没有播放数据");
                moduleContext.error(ret, err, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            UIMusicConstans.modulesendcurrentContext = moduleContext;
            Intent intent = new Intent();
            intent.setAction(ACTION_SENDCURRENTPLAY);
            context().sendBroadcast(intent);
        }

    }

    /**
     * Reopens UIMusicActivity with no extras, so none of the ttf, button or text-size options from
     * playMusic are passed again.
     */
    public void jsmethod_showUI(final UZModuleContext moduleContext) {
        if (itemDatas == null) {
            try {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                ret.put("status", false);
                err.put("msg", "没有播放数据");
                moduleContext.error(ret, err, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Intent intent = new Intent(context(), UIMusicActivity.class);
            startActivity(intent);
            try {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                moduleContext.success(ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Closes the screen by broadcast but keeps itemDatas and isinitfirst, so showUI can reopen it
     * and playMusic still refuses to initialise again.
     */
    public void jsmethod_closeUI(final UZModuleContext moduleContext) {
        if (itemDatas == null) {
            try {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                ret.put("status", false);
                err.put("msg", "没有播放数据");
                moduleContext.error(ret, err, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Intent broadcast = new Intent();
            broadcast.setAction(ACTION_SEND_CLOSEUI);
            context().sendBroadcast(broadcast);
            try {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                moduleContext.success(ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The only method that resets state. After the stop broadcast it drops the list and clears
     * isinitfirst, so every list-guarded method fails until playMusic or addMusic runs again.
     */
    public void jsmethod_stopMusic(final UZModuleContext moduleContext) {
        if (itemDatas == null) {
            try {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                ret.put("status", false);
                err.put("msg", "需要执行播放操作后才能停止");
                moduleContext.error(ret, err, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Intent broadcast = new Intent();
            broadcast.setAction(ACTION_SEND_STOP);
            context().sendBroadcast(broadcast);
            itemDatas = null;
            isinitfirst = false;
            try {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                moduleContext.success(ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends ACTION_SEND_MUSICPLAYPAUSE with no extras. A status true reply only means the
     * broadcast was sent, not that playback changed.
     */
    public void jsmethod_musicPlayPause(final UZModuleContext moduleContext) {
        if (itemDatas == null) {
            try {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                ret.put("status", false);
                err.put("msg", "需要执行播放操作后才能停止");
                moduleContext.error(ret, err, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Intent broadcast = new Intent();
            broadcast.setAction(ACTION_SEND_MUSICPLAYPAUSE);
            context().sendBroadcast(broadcast);
            try {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                moduleContext.success(ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends ACTION_SEND_MUSICPREVIOUS behind the same no-list guard; the reply again only confirms
     * the broadcast.
     */
    public void jsmethod_musicPrevious(final UZModuleContext moduleContext) {
        if (itemDatas == null) {
            try {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                ret.put("status", false);
                err.put("msg", "需要执行播放操作后才能停止");
                moduleContext.error(ret, err, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Intent broadcast = new Intent();
            broadcast.setAction(ACTION_SEND_MUSICPREVIOUS);
            context().sendBroadcast(broadcast);
            try {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                moduleContext.success(ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends ACTION_SEND_MUSICNEXT behind the same no-list guard; the reply again only confirms the
     * broadcast.
     */
    public void jsmethod_musicNext(final UZModuleContext moduleContext) {
        if (itemDatas == null) {
            try {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                ret.put("status", false);
                err.put("msg", "需要执行播放操作后才能停止");
                moduleContext.error(ret, err, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Intent broadcast = new Intent();
            broadcast.setAction(ACTION_SEND_MUSICNEXT);
            context().sendBroadcast(broadcast);
            try {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                moduleContext.success(ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only the base cleanup runs. The static playlist, the flag and the stored contexts survive
     * it, so a later module instance sees them.
     */
    @Override
    protected void onClean() {
        super.onClean();

    }

    /** One past the last entry's id; ids grow along the list, so no entry has it yet. */
    private int nextId() {
        // Needs itemDatas to be non-null, which addMusic ensures first. An empty list starts at 0,
        // and with ids 0 and 2 the next is 3.
        return itemDatas.isEmpty() ? 0 : itemDatas.get(itemDatas.size() - 1).getId() + 1;
    }

    /**
     * 判断文件是否存在
     */
    public boolean fileIsExists(String strFile) {
        // Any exception while building or checking the File, such as from a null path, gives
        // false, so callers treat it like a missing file.
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }


}
