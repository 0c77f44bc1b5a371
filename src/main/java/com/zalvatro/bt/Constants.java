package com.zalvatro.bt;

import android.content.Context;

import java.io.IOException;

public final class Constants {


    public static class Extra {
        public static final String IMAGE_POSITION = "com.music_soft.image_offline_by_me.IMAGE_POSITION";
    }
    public static final String[] CATEGORY_LABLE = new String[]{"A1", "A2","A3","A4","A5","A6","A7","A8","A9"};

    public static String[] getFileNames(Context context, String categoryLable) throws IOException {
        String[] fileNames = context.getAssets().list(categoryLable);
        if (fileNames != null)
            for (int i = 0; i < fileNames.length; i++) {
                fileNames[i] = "assets://" + categoryLable + "/" + fileNames[i];
            }
        return fileNames;
    }

    public static String[] getFileNames(Context context) throws IOException {
        String[] categs = Constants.CATEGORY_LABLE;

        // The categories together can hold at most 1100 files, since every path found is first
        // copied into this fixed buffer.
        String[] imgURIs = new String[1100];// buffer for the image paths of all categories
        int k = 0;
        for (int i = 0; i < categs.length; i++) {
            String[] dirFileNames = getFileNames(context, categs[i]);
            for (int j = 0; j < dirFileNames.length; j++) {
                imgURIs[k] =dirFileNames[j] ;
                k++;
            }
        }
        // Holds the k collected paths.
        String[] IMGLinks = new String[k];
        for (int m = 0; m < k; m++) {
            IMGLinks[m] = imgURIs[m];

        }
        return IMGLinks;
    }

    private Constants() {
    }
}
