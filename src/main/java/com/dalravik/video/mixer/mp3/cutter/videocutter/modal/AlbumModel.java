package com.dalravik.video.mixer.mp3.cutter.videocutter.modal;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumModel implements Serializable {

	public String name;
	public String path;
	public String cover;

	/**
	 * Starts as an empty list, so getSongs returns non-null unless setSongs is given null.
	 */
	public ArrayList<AppLinks> songs = new ArrayList<AppLinks>();

	public ArrayList<AppLinks> getSongs() {
		return songs;
	}

	/**
	 * Stores the given list reference itself; later changes to that list show up here.
	 */
	public void setSongs(ArrayList<AppLinks> songs) {
		this.songs = songs;
	}

	public void setCover(String s) {
		this.cover = s;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setName(String s) {
		this.name = s;
	}

}
