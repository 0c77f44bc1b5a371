/*
 * Keeps a favourites list in the private Fav_Data preferences. Slots FAV_0 to FAV_(n-1) hold urls,
 * FAVsize holds n, and a boolean keyed by the url itself marks membership for quick lookup. A
 * separate version_-prefixed flag marks a url as deleted. Every write goes through the one shared
 * editor and is committed immediately.
 */
package com.zalvatro.bt;

import android.content.Context;
import android.content.SharedPreferences;

public class FavSharedPreference {

    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    public FavSharedPreference(Context context) {
        preferences = context.getSharedPreferences("Fav_Data", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.commit();
    }

    public boolean isURL_FAV(String url) {
        return preferences.getBoolean(url, false);
    }

    public int getFAV_Size() {
        int i = preferences.getInt("FAVsize", 0);
        if (i < 0) {
            return 0;

        }
        return i;

    }

    public String getFAV_URL(int pos) {
        return preferences.getString(("FAV_" + pos), "no");

    }

    public void addToFAV(String url) {

        int size = getFAV_Size();

        editor.putString(("FAV_" + size), url);
        editor.putInt("FAVsize", size + 1);
        editor.putBoolean(url, true);

        editor.commit();
    }

    public void removeFromFAV(String url) {
        int size = getFAV_Size();

        for (int i = 0; i < size; i++) {
            if (url.compareTo(getFAV_URL(i)) == 0) {
                // Removal moves the last slot into the gap. For example, with size 3 and a match
                // at slot 0, FAV_0 receives FAV_2's url and FAVsize becomes 2. Only the first
                // match is removed.
                size -= 1;
                String lastfav_url = preferences.getString("FAV_" + (size), "");
                editor.putString(("FAV_" + i), lastfav_url);
                editor.putBoolean(url, false);
                editor.putInt("FAVsize", size);
                editor.commit();
                break;

            }

        }

    }

    public boolean isDeleted(String URL) {
        return preferences.getBoolean("version_" + URL, false);
    }

    public void setDeleted(String URL) {
        editor.putBoolean("version_" + URL, true);
        editor.commit();
    }
}
