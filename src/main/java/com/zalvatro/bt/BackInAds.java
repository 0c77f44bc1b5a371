/*
 * Hands out a songs_ads entry chosen at random from a list that Ad builds afresh on every call.
 */
package com.zalvatro.bt;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BackInAds {
    private songs_ads Ad() {
        List<songs_ads> items = new ArrayList<>();

        return items.get(new Random().nextInt(items.size() - 1) + 1);
    }

    public songs_ads getAd() {
        return Ad();
    }
}
