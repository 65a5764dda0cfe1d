/*
 * Checks that the SAX handler turns a plist of colour entries into ColorData objects. The shared
 * parse helper wires a fresh HistHandler into a namespace-aware XMLReader, and each test feeds it
 * either the bundled asset or an inline document. The asset test ties each entry to a texture file
 * the way the wheel names them. The inline test pins how keys, booleans, space-separated
 * histograms and the packed mean colour are read.
 */
package com.selverel.haircolor.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The wheel's colour table: HistHandler and ColorData, read as HairWheelView reads them. */
@RunWith(RobolectricTestRunner.class)
public class HistHandlerTest {

    /**
     * A new handler is made on each call, so entries from an earlier parse never carry over; the
     * list comes from getHairStyles once parse has returned.
     */
    static List<ColorData> parse(InputSource in) throws Exception {
        HistHandler hist = new HistHandler();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader xr = factory.newSAXParser().getXMLReader();
        xr.setContentHandler(hist);
        xr.parse(in);
        return hist.getHairStyles();
    }

    @Test
    public void realPlistGivesEveryWheelColourWithItsTexture() throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        List<ColorData> colors;
        try (InputStream in = assets.open("HairColor/hairColor.plist")) {
            colors = parse(new InputSource(in));
        }
        // The asset holds eleven entries, and the first is type 0 (blond in the names table
        // below), with a fixed packed mean colour and pixel count.
        assertEquals(11, colors.size());
        ColorData first = colors.get(0);
        assertEquals(0, first.colortype);
        assertEquals(0xFFE8CA84, first.getMeanColor());
        assertEquals(18432, first.totalpixels);
        // HairWheelView names the textures <type>/<type>N.png in plist order within each type
        String[] names = {"blond", "red", "brown"};
        // next[t] is the number the following texture of type t should carry; it starts at 1 and
        // is bumped after each open.
        int[] next = {1, 1, 1};
        int lastType = 0;
        for (ColorData c : colors) {
            // Types must never decrease through the list, because per-type file numbering only
            // lines up when each type's entries sit together.
            assertTrue(c.colortype >= lastType);
            lastType = c.colortype;
            for (int[] h : new int[][] {c.rhistogram, c.ghistogram, c.bhistogram, c.colorhistogram}) {
                assertEquals(256, h.length);
                // Each 256-bin channel histogram must sum to totalpixels within a tolerance of 8.
                assertEquals(c.totalpixels, Arrays.stream(h).sum(), 8);
            }
            String name = names[c.colortype];
            // open throws if the texture is absent, so any entry without its file fails the test;
            // close only releases the stream.
            assets.open("HairColor/" + name + "/" + name + next[c.colortype]++ + ".png").close();
        }
        // After the loop next holds count + 1 per type: 4 blond, 3 red and 4 brown entries, 11 in
        // all, matching the size check above.
        assertArrayEquals(new int[] {5, 4, 5}, next);
    }

    @Test
    public void handlerRules() throws Exception {
        // The first dict covers the edge cases. The second omits colortype and uses <false/> for
        // premium.
        String xml = "<plist><array>"
                + "<dict><key>premium</key><true/><key>colortype</key><integer>2</integer>"
                + "<key>rhistogram</key><string> 3  4 </string><key>ghistogram</key><string>5</string>"
                + "<key>bhistogram</key><string></string><key>colorhistogram</key><string>1 2 3</string>"
                + "<key>meantargetR</key><integer>255</integer><key>meantargetG</key><integer>128</integer>"
                + "<key>meantargetB</key><integer>0</integer><key>thumb</key><string>t.png</string></dict>"
                + "<dict><key>premium</key><false/><key>rhistogram</key><string>1</string><key>ghistogram</key>"
                + "<string>1</string><key>bhistogram</key><string>1</string><key>colorhistogram</key><string>1</string>"
                + "</dict></array></plist>";
        List<ColorData> colors = parse(new InputSource(new StringReader(xml)));
        assertEquals(2, colors.size());
        ColorData c = colors.get(0);
        assertTrue(c.premium);
        assertEquals(2, c.colortype);
        // " 3  4 " shows that leading, trailing and repeated spaces are skipped; the empty string
        // gives an empty array, not a single zero.
        assertArrayEquals(new int[] {3, 4}, c.rhistogram);
        assertArrayEquals(new int[] {5}, c.ghistogram);
        assertArrayEquals(new int[0], c.bhistogram);
        assertArrayEquals(new int[] {1, 2, 3}, c.colorhistogram);
        // Means 255, 128 and 0 pack as opaque ARGB: alpha 0xFF, then 0xFF, 0x80 and 0x00, giving
        // 0xFFFF8000.
        assertEquals(0xFFFF8000, c.getMeanColor());
        assertEquals("t.png", c.getThumb());
        assertFalse(colors.get(1).premium);
        // A dict without a colortype key keeps -1.
        assertEquals(-1, colors.get(1).colortype);
    }
}
