package com.dalravik.video.mixer.mp3.cutter.videocutter.modal;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumModel implements Serializable {

	public String name;
	public String path;
	public String cover;

	/**
	 * Starts as an empty list, so getLinks returns non-null unless setLinks is given null.
	 */
	public ArrayList<AppLinks> links = new ArrayList<AppLinks>();

	public ArrayList<AppLinks> getLinks() {
		return links;
	}

	/**
	 * Stores the given list reference itself; later changes to that list show up here.
	 */
	public void setLinks(ArrayList<AppLinks> links) {
		this.links = links;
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
