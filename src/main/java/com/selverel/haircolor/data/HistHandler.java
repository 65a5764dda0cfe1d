/*
 * Reads a property-list style XML document with SAX and turns each dict found after an array start
 * into a ColorData. A key element names the field, and the text of the following string, integer
 * or data element supplies its value; a true or false element sets premium. When the dict closes,
 * update converts the histogram texts into arrays and the entry joins the list that getHairStyles
 * returns, which startDocument replaces on each parse.
 */
package com.selverel.haircolor.data;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HistHandler extends DefaultHandler{

    private List<ColorData> colors;
    private StringBuffer str = null;
    private boolean buffering = false;
    private static final String TAG = "HistHandler";
    private boolean arrayStarted = false;
    private boolean dictStarted = false;
    /**
     * This entry exists only between a dict start inside an array and that dict's end.
     */
    private ColorData hs;

    String key;

    @Override
    public void startDocument() throws SAXException {
        colors = new LinkedList<ColorData>();
        str = new StringBuffer();
    }

    @Override
    public void endDocument() throws SAXException {

    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // Matching uses localName, which SAX fills only when the parser is namespace-aware.
        if (localName.equals("dict") && arrayStarted) {

            dictStarted = true;
            hs = new ColorData();

        }
        if (localName.equals("array"))
            arrayStarted = true;
        else {

            if (localName.equals("string") || (localName.equals("integer")) || localName.equals("data")) {

                buffering = true;
                str.delete(0, str.length());
            } else {
                if (localName.equals("key")) {
                    buffering = true;
                    str.delete(0, str.length());
                    key = null;
                }
            }
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (buffering){
            str.append(ch, start, length);

        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

        String content = str.toString();
        // After a key's end tag, buffering stays true, which is what lets an empty true element
        // reach this branch. For <key>colortype</key><integer>2</integer>, the key end stores
        // "colortype", the integer start clears the buffer, and the integer end sets colortype to
        // 2 and turns buffering off.
        if (buffering && key!=null){
            buffering = false;


            if (key.equals("bhistogram")){
                hs.bhistogramStr = content;
            }
            else if (key.equals("colorhistogram")){
                hs.colorhistogramStr = content;
            }
            else if (key.equals("colortype")){
                hs.colortype = Integer.parseInt(content);
            }
            else if (key.equals("ghistogram")){
                hs.ghistogramStr = content;
            }
            else if (key.equals("meantargetB")){
                hs.meantargetB = Integer.parseInt(content);
            }
            else if (key.equals("meantargetG")){
                hs.meantargetG = Integer.parseInt(content);
            }
            else if (key.equals("meantargetR")){
                hs.meantargetR = Integer.parseInt(content);
            }
            else if (key.equals("rhistogram")){
                hs.rhistogramStr = content;
            }
            else if (key.equals("thumb")){
                hs.thumb = content;
            }
            else if (key.equals("totalpixels")){
                hs.totalpixels = Integer.parseInt(content);
            }
            else if (key.equals("premium")){
                // the boolean value is the element name itself (<true/> or <false/>)
                hs.premium = Boolean.parseBoolean(localName);
            }


        }
        else if (localName.equals("dict") && dictStarted){
            // This branch is reached only when buffering is off, that is after the dict's last
            // value was stored.
            dictStarted = false;
            hs.update();
            colors.add(hs);
        }
        else if (buffering && localName.equals("key")){
            // Only a key's end tag lands here, because buffering is still on and key was nulled at
            // that key's start.
            key = content;
        }




    }

    public List<ColorData> getHairStyles(){
        return colors;
    }
}
