/*
 * SAX handler that reads nested arrays into modelData objects: the outer array encloses the list,
 * and each inner array starts a new model. The text of each string or integer element goes in
 * order to the file name, then the file number, then the first empty of seventeen data slots.
 * Closing an inner array adds the model to the list that getModels returns.
 */
package com.selverel.haircolor;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class modelHandler extends DefaultHandler {

    private static final String TAG = "modelHandler";

    private modelData md;
    private List<modelData> models;
    private StringBuffer textBuffer = null;

    private boolean buffering = false;
    private boolean arrayStartedInner = false;
    private boolean arrayStartedOuter = false;

    private Activity act;
    
    public modelHandler(Activity act){
        super();
        this.act = act;
    }
    
    @Override
    public void startDocument() throws SAXException {
        models = new LinkedList<modelData>();
        textBuffer = new StringBuffer();
    }

    public void endDocument() throws SAXException {}
    
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {
        // The first array seen is the outer one; every later array starts a model, because
        // arrayStartedOuter is never reset.
        if (localName.equals("array") && arrayStartedOuter) {
            arrayStartedInner = true;
            md = new modelData(act);
        } else if (localName.equals("array")) {
            arrayStartedOuter = true;
        }
        else if (localName.equals("string") || localName.equals("integer")) {
            buffering = true;
            // The buffer is cleared for each element because characters may arrive in several
            // chunks that must be joined.
            textBuffer.delete(0, textBuffer.length());
        }
    }
    
    public void characters(char[] ch, int start, int length) {
        if (buffering) {
            textBuffer.append(ch, start, length);
        }
    }
    
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (buffering) {
            buffering = false;
            String content = textBuffer.toString();
            if (md.fileName == null)
                md.fileName = content;
            else if (md.fileNumber == -1) {
                // The second text value must parse as an integer, or a NumberFormatException is
                // thrown.
                md.fileNumber = Integer.parseInt(content);
            }                
            else {
                // Values after the seventeenth are dropped.
                for (int i = 0; i < 17; i++) {
                    if (md.dataPoints[i] == null) {
                        md.dataPoints[i] = content;
                        return;
                    }
                }
            }
        } else if (localName.equals("array") && arrayStartedInner) {
            arrayStartedInner = false;
            models.add(md);
        }
    }
    
    
    public List<modelData> getModels() {
        return models;
    }

}
