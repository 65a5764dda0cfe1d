/*
 * Holds one parsed model: a file name, a file number that stays -1 until set, and seventeen string
 * slots filled in order and null while empty.
 */
package com.selverel.haircolor;

import android.app.Activity;

public class modelData {

    public String TAG = "modelData";
    public String[] dataPoints;
    public String fileName;
    public int fileNumber;
    public modelData(Activity act) {
        dataPoints = new String[17];
        for (int i = 0; i < 17; i++)
            dataPoints[i] = null;
        fileName = null;
        fileNumber = -1;


    }
    

}
