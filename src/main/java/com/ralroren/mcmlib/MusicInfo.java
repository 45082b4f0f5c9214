package com.ralroren.mcmlib;

/**
 * A song of the media store, as MusicActivity lists it.
 */
public class MusicInfo {
	public int songId;
	public int albumId;
	public int duration;
	public String musicName;
	public String artist;
	public String data;
	public String folder;
	public String musicNameKey;
	public String artistKey;
}
