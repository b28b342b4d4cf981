/*
 * Holds one track's fields, filled either from a JSON object or from a Parcel. The JSON
 * constructor maps "name" to title, "filename" to url and "icon" to album, and keeps the source
 * object in itemObj. The singer and artist accessors share one field.
 */
package com.rallerel.nature;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicInfo implements Parcelable{
    private int id;
    private String title, album, url,singer,other,background;
    private int fenxiang,downmusic,pinglun;
    /**
     * Set only by the JSON constructor and not written to the parcel, so it is null on instances
     * built by CREATOR or the no-arg constructor.
     */
    public JSONObject itemObj;

    /**
     * Used by CREATOR, which then fills every field through the setters.
     */
    public MusicInfo() {
	}
	public MusicInfo(JSONObject obj) {
        if (obj != null) {
            itemObj = obj;
            try {
                // getInt throws when "id" is missing or not numeric, and the id then falls back to
                // 0.
                id = obj.getInt("id");
            } catch (JSONException e) {
                id = 0;
            }
            // isNull is true both for a missing key and for JSON null, so either case leaves the
            // string field null.
            if (!obj.isNull("name")) {
                title = obj.optString("name");
            }
            if (!obj.isNull("filename")) {
                url = obj.optString("filename");
            }
            if (!obj.isNull("singer")) {
                singer = obj.optString("singer");
            }
            if (!obj.isNull("icon")) {
                album = obj.optString("icon");
            }
            if (!obj.isNull("other")) {
            	other = obj.optString("other");
            }
            if (!obj.isNull("background")) {
            	background = obj.optString("background");
            }
            // A counter stays 0 when its key is missing or null, and also when the value is not
            // numeric, because of the optInt fallback.
            if (!obj.isNull("fenxiangSum")) {
            	fenxiang = obj.optInt("fenxiangSum",0);
            }else{
            	fenxiang = 0;
            }
            if (!obj.isNull("downmusicSum")) {
            	downmusic = obj.optInt("downmusicSum",0);
            }else{
            	downmusic = 0;
            }
            if (!obj.isNull("pinglunSum")) {
            	pinglun = obj.optInt("pinglunSum",0);
            }else{
            	pinglun = 0;
            }
        }
		
	}
	public int getFenxiang() {
		return fenxiang;
	}
	public void setFenxiang(int fenxiang) {
		this.fenxiang = fenxiang;
	}
	public int getDownmusic() {
		return downmusic;
	}
	public void setDownmusic(int downmusic) {
		this.downmusic = downmusic;
	}
	public int getPinglun() {
		return pinglun;
	}
	public void setPinglun(int pinglun) {
		this.pinglun = pinglun;
	}
	public String getBackground() {
		return background;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	/**
	 * Alias of getSinger, since both read the same field.
	 */
	public String getArtist() {
		return singer;
	}

	public void setArtist(String artist) {
		this.singer = artist;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads must follow writeToParcel's order exactly: id, title, album, singer, url, other,
	 * background, then the three counts.
	 */
	public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {  
        @Override
        public MusicInfo[] newArray(int size) {  
             return new MusicInfo[size];  
        }  
        
        @Override
        public MusicInfo createFromParcel(Parcel source) {
            MusicInfo musicInfo = new MusicInfo();
            musicInfo.setId(source.readInt());
            musicInfo.setTitle(source.readString());
            musicInfo.setAlbum(source.readString());
            // setArtist fills singer, which matches the slot where writeToParcel writes singer.
            musicInfo.setArtist(source.readString());
            musicInfo.setUrl(source.readString());
            musicInfo.setOther(source.readString());
            musicInfo.setBackground(source.readString());
            musicInfo.setFenxiang(source.readInt());
            musicInfo.setDownmusic(source.readInt());
            musicInfo.setPinglun(source.readInt());
            return musicInfo;  
        }  
   };
	/**
	 * Any change to this write order needs the same change in createFromParcel. Otherwise the
	 * fields are read back into the wrong members.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);  
        dest.writeString(title);  
        dest.writeString(album);
        dest.writeString(singer);
        dest.writeString(url);
        dest.writeString(other);
        dest.writeString(background);
        dest.writeInt(fenxiang);  
        dest.writeInt(downmusic);  
        dest.writeInt(pinglun);  
	}
}
