/*
 * Holds one color entry: histogram texts filled in by a parser, the int arrays that update builds
 * from them, mean target RGB values and a thumb name.
 */
package com.selverel.haircolor.data;

public class ColorData {
    public String TAG = ColorData.class.getSimpleName();
    public String fileName;
    public boolean premium = false;

    public String rhistogramStr;
    public String bhistogramStr;
    public String colorhistogramStr;
    public String ghistogramStr;

    public int[] bhistogram = null;
    public int[] colorhistogram = null;
    public int[] ghistogram = null;
    public int[] rhistogram = null;

    public String thumb = null;
    public int colortype = -1;
    public int meantargetB = -1;
    public int meantargetG = -1;
    public int meantargetR = -1;

    public int totalpixels = -1;

    int[] intArrayFromString(String str) {
        // Only spaces split items, so a leading space gives an empty first item that the count
        // skips: " 3  5 7" yields [3, 5, 7]. A tab or newline inside the text reaches parseInt and
        // throws NumberFormatException.
        String[] items = str.split("[ ]+");
        int i, count = 0;
        for (i=0; i<items.length; i++) {
            if (items[i].length() > 0)
                count++;
        }
        int[] ret = new int[count];
        int j=0;
        for (i=0; i<items.length; i++) {
            if (items[i].length() > 0) {
                ret[j] = Integer.parseInt(items[i]);
                j++;
            }
        }
        return ret;
    }

    /**
     * All four histogram strings must be set first, since a null one fails in split.
     */
    public void update() {
        rhistogram = intArrayFromString(rhistogramStr);
        ghistogram = intArrayFromString(ghistogramStr);
        bhistogram = intArrayFromString(bhistogramStr);
        colorhistogram = intArrayFromString(colorhistogramStr);

    }

    public String getThumb() {
        return thumb;
    }

    public int getColortype() {
        return colortype;
    }

    public int getMeantargetB() {
        return meantargetB;
    }

    public int getMeantargetG() {
        return meantargetG;
    }

    public int getMeantargetR() {
        return meantargetR;
    }

    public int getTotalpixels() {
        return totalpixels;
    }

    public int getMeanColor(){
        // Packs opaque ARGB: R=200, G=100, B=50 gives 0xFFC86432. Channels are not masked, so the
        // -1 defaults give 0xFFFFFFFF.
        return meantargetR << 16 | meantargetG << 8 | meantargetB | 0xFF000000;
    }
}
