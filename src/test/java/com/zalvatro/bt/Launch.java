package com.zalvatro.bt;

import android.widget.GridView;
import android.widget.TextView;

import com.zalvatro.bt.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (mvn -q test -Dtest=Launch) and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        MainActivity main = Host.launch();
        TextView title = main.findViewById(R.id.txt_actionTitle);
        GridView grid = main.findViewById(R.id.grid);
        System.out.println("Title: " + title.getText());
        System.out.println("Grid cells: " + grid.getAdapter().getCount());
    }
}
