/*
 * Holds one app entry as Strings: name, link, icon and image values, package name, description,
 * category and rating. It is Serializable and is the element type of AlbumModel.links. Fields are
 * public, and name, url, iconUrl and category have setters but no getters, so they are read
 * straight from the fields.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.modal;

import java.io.Serializable;

public class AppLinks implements Serializable {

    public String name;
    public String url;
    public String iconUrl;
    public String fullIconUrl;
    public String packageName;
    public String imageUrl;
    public String fullImageUrl;
    public String description;
    public String category;
    /**
     * Rating is kept as text, so any numeric use needs parsing by the caller.
     */
    public String rating;

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url2) {
        this.url = url2;
    }

    public void setIconUrl(String icon_url2) {
        this.iconUrl = icon_url2;
    }

    public String getFullIconUrl() {
        return fullIconUrl;
    }

    public void setFullIconUrl(String full_icon_url) {
        this.fullIconUrl = full_icon_url;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String package_name) {
        this.packageName = package_name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String image_url) {
        this.imageUrl = image_url;
    }

    public String getFullImageUrl() {
        return fullImageUrl;
    }

    public void setFullImageUrl(String full_image_url) {
        this.fullImageUrl = full_image_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(String category2) {
        this.category = category2;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
