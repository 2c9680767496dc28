/*
 * Holds one track's metadata as public fields. Several setters take differently named inputs and
 * store derived values, so releaseYear and formattedTime are filled only once setReleaseDate and
 * setTrackTimeMillis are called. getType classifies the preview by its file suffix.
 */
package com.zennotec.model;

import java.io.Serializable;

public class ItunesMusic implements Serializable {

	private static final long serialVersionUID = 1L;
	public String artistId;
	public String artistName;
	public String collectionName;
	public String formattedTime;
	public String genre;
	public String previewUrl;
	public String releaseYear;
	public String thumbnailUrl;
	public String trackId;
	public String trackName;
	// 这个字段用来保存  人性化的  表示歌手以及其他信息
	public String trackInfo = "";
	public Integer tracklen;

    // 格式转换
	private String getFormattedTime(float trackTimeMillis) {
        String result = "";
        // The float is truncated to whole milliseconds, then split into hours, minutes and
        // seconds: 3,725,000 ms gives 1, 2 and 5, so "1:02:05", while 185,000 ms has zero hours
        // and gives "3:05".
        final int tot = (int)trackTimeMillis;
		int hr = tot / (60*60*1000);
        int min = (tot % (60*60*1000)) / (60*1000);
		int sec = (tot % (60*1000)) / 1000;
        if (hr > 0)
            result = String.format("%d:%02d:%02d", hr, min, sec);
        else
            result = String.format("%d:%02d", min, sec);
        return result;
    }

    /**
     * Media Type
     * audio:0 video:1 unkown:-1
     */
    public final class Type {
        public static final int AUDIO = 0;
        public static final int VIDEO = 1;
    }

    /**
     * Decides by the suffix of previewUrl; anything but ".m4v" or ".m4a" returns -1. Throws if
     * previewUrl is null.
     */
    public int getType()
    {
        if (previewUrl.endsWith(".m4v"))
            return Type.VIDEO;
        else if (previewUrl.endsWith(".m4a"))
            return Type.AUDIO;
        else
            return -1;
    }

	public void setArtworkUrl100(String artworkUrl100)
	{
		thumbnailUrl = artworkUrl100;
	}

	public void setPrimaryGenreName(String primaryGenreName)
	{
		genre = primaryGenreName;
	}

	/**
	 * Keeps only the first four characters, the year of an ISO-style timestamp; null input, or
	 * input shorter than four characters, throws.
	 */
	public void setReleaseDate(String releaseDate)
	{
        // "2011-04-24T07:00:00Z"
		releaseYear = releaseDate.substring(0, 4);
	}

	/**
	 * Stores only the formatted text; the raw millisecond value is not kept, and tracklen is left
	 * untouched.
	 */
	public void setTrackTimeMillis(float trackTimeMillis)
	{
		formattedTime = getFormattedTime(trackTimeMillis);
	}

	@Override
	public String toString()
	{
		return "ItunesMusic [artistId=" + artistId + ", artistName="
				+ artistName + ", collectionName=" + collectionName
				+ ", formattedTime=" + formattedTime + ", genre=" + genre
				+ ", previewUrl=" + previewUrl + ", releaseYear=" + releaseYear
				+ ", thumbnailUrl=" + thumbnailUrl + ", trackId=" + trackId +
				", trackName=" + trackName + ", trackInfo=" + trackInfo
				+", tracklen=" + tracklen+ "]";
	}

}
