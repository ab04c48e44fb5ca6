/*
 * Describes one advertised app: its name, package name, app link and three image values, all
 * Strings. Fields are public and are also reached through getter and setter pairs, so both paths
 * read and write the same values. The class is Serializable, and every field is a String.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.modal;

import java.io.Serializable;

public class AdModel implements Serializable {
    public String thumbImage;

    public String name;

    public String packageName;

    public String fullThumbImage;

    public String fullImg;

    public String appLink;

    public String getFullThumbImage() {
        return fullThumbImage;
    }

    public void setFullThumbImage(String full_thumb_image) {
        this.fullThumbImage = full_thumb_image;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String package_name) {
        this.packageName = package_name;
    }

    public String getFullImg() {
        return fullImg;
    }

    public void setFullImg(String full_img) {
        this.fullImg = full_img;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumb_image) {
        this.thumbImage = thumb_image;
    }

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String app_link) {
        this.appLink = app_link;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Labels use snake_case keys rather than the field names, and a null field prints as null.
        return "AdModel{" +
                "thumb_image='" + thumbImage + '\'' +
                ", app_link='" + appLink + '\'' +
                ", name='" + name + '\'' +
                ", full_thumb_image='" + fullThumbImage + '\'' +
                ", package_name='" + packageName + '\'' +
                ", full_img='" + fullImg + '\'' +
                '}';
    }
}
