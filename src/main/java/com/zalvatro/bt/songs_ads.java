/*
 * Read-only record describing a promoted app, with its name, optional description, icon resource
 * id, banner image id and package name, exposed through getters.
 */
package com.zalvatro.bt;

public class songs_ads {

    private String app_name;
    private String app_description;
    private int app_icon_id;
    private int bnrImg;
    private String app_packageName;

    /**
     * This short form leaves app_description null and bnrImg at 0.
     */
    songs_ads(String app_name, int app_icon_id, String app_packageName) {
        this.app_name = app_name;
        this.app_icon_id = app_icon_id;
        this.app_packageName = app_packageName;
    }

    songs_ads(String app_name, String app_description, int app_icon_id, int bnrImg, String app_packageName) {
        this.app_name = app_name;
        this.app_icon_id = app_icon_id;
        this.app_packageName = app_packageName;
        this.app_description = app_description;
        this.bnrImg = bnrImg;

    }


    public String getApp_name() {
        return app_name;
    }

    public int getApp_icon_id() {
        return app_icon_id;
    }

    public int getBnrImg() {
        return bnrImg;
    }

    public String getApp_packageName() {
        return app_packageName;
    }

    public String getApp_description() {
        return app_description;
    }

}
