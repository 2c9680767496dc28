/*
 * Carries a parsed Music object together with the k1 and l1 strings as get/set properties, on top
 * of what BaseData supplies.
 */
package com.zennotec.parse;

import com.zennotec.model.Music;
import com.zennotec.parse.pojo.BaseData;

public class MusicData extends BaseData {
	private Music music;
	private String k1;
	private String l1;
	
	public Music getMusic() {
		return music;
	}
	public void setMusic(Music music) {
		this.music = music;
	}
	public String getK1() {
		return k1;
	}
	public void setK1(String k1) {
		this.k1 = k1;
	}
	public String getL1() {
		return l1;
	}
	public void setL1(String l1) {
		this.l1 = l1;
	}
	
}
