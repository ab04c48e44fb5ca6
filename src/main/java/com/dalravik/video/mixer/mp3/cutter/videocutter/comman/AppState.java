/*
 * Holds app-wide mutable state as public static fields shared by every screen, with no
 * synchronization or persistence. The screen size starts at 0 and has to be set before AdDialog
 * sizes its card and icons from it. With zeros, those views get zero size. exitAds is the list
 * that AdDialog shows.
 */
package com.dalravik.video.mixer.mp3.cutter.videocutter.comman;

import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.AdModel;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.AlbumModel;
import com.dalravik.video.mixer.mp3.cutter.videocutter.modal.AppLinks;

import java.io.File;
import java.util.ArrayList;

public class AppState {
    public static ArrayList<AlbumModel> appCategories = new ArrayList<>();
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static ArrayList<AdModel> exitAds = new ArrayList<>();
    public static String currentTab = "HOME";
    public static int selectedVideoIndex = 0;
    public static ArrayList<AlbumModel> recentAudio = new ArrayList<>();
    public static ArrayList<File> tempFiles = new ArrayList<>();
    public static ArrayList<AdModel> recentVideos = new ArrayList<>();
    public static ArrayList<String> pathList = new ArrayList<>();
    public static ArrayList<AppLinks> moreApps = new ArrayList<>();
    public static boolean isPremium = false;
    public static int currentIndex;
    public static ArrayList<String> history = new ArrayList<>();
    public static String outputPath, outputName;
}
