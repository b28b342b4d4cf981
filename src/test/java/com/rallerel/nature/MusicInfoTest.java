/*
 * Checks that MusicInfo reads a track from JSON, with 0 or null where a value is not a number or
 * is null. Writing it to a Parcel and reading it back through CREATOR must keep the text fields
 * and the share count.
 */
package com.rallerel.nature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicInfoTest {

    @Test
    public void readsJsonWithDefaultsAndSurvivesAParcel() throws Exception {
        MusicInfo info = new MusicInfo(new JSONObject("{\"id\":\"x\",\"name\":\"T\",\"filename\":\"u\","
                + "\"singer\":\"S\",\"icon\":\"i\",\"other\":\"o\",\"background\":null,\"fenxiangSum\":3,"
                + "\"downmusicSum\":\"many\"}"));
        // The id "x" is not a number, so the expected id is 0; the count "many" likewise gives 0
        // for getDownmusic.
        assertEquals(0, info.getId());
        assertNull(info.getBackground());
        assertEquals(0, info.getDownmusic());
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // writeToParcel leaves the position at the end of what it wrote, so the parcel is rewound;
        // read from there, CREATOR would find no data.
        parcel.setDataPosition(0);
        MusicInfo copy = MusicInfo.CREATOR.createFromParcel(parcel);
        // The JSON keys map to other getters: name to title, filename to url, icon to album.
        assertEquals("T", copy.getTitle());
        assertEquals("S", copy.getSinger());
        assertEquals("u", copy.getUrl());
        assertEquals("i", copy.getAlbum());
        assertEquals("o", copy.getOther());
        assertEquals(3, copy.getFenxiang());
    }
}
