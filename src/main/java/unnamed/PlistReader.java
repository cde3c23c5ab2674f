/*
 * Parses property-list XML into flat lists of ItemInfo. parseDict reads a top-level dict: each key
 * becomes a new entry, and the string after it becomes that entry's name. parseArray reads a
 * top-level array and makes one entry per string. Any other element is skipped whole, and both
 * entry points close the input stream. Each helper starts on a start tag and leaves the parser on
 * the matching end tag, which the calling loop then steps past.
 */
package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlistReader {
    /**
     * Called on a start tag. It returns the element's text and moves to the end tag; for an empty
     * element, next already lands on the end tag and the result is "".
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting from the start tag. For <a><b/></a>, depth goes 1, 2, 1, 0, and the loop
        // stops on a's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
    private String readTag(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {

        // require throws XmlPullParserException if the current event or tag name differs, so a
        // mismatched tag ends the whole parse.
        parser.require(XmlPullParser.START_TAG, null, tag);
        String key = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, tag);
        return key;
    }
    private ItemInfo readKeyEntry(XmlPullParser parser) throws IOException, XmlPullParserException {
        ItemInfo currentInfo = new ItemInfo();
        currentInfo.setKey(readTag(parser, "key"));
        return currentInfo;
    }
    private ItemInfo readStringInto(XmlPullParser parser, ItemInfo iteminfo) throws IOException, XmlPullParserException {
        iteminfo.setName(readTag(parser,"string"));
        return iteminfo;
    }
    private ArrayList readDict(XmlPullParser parser) throws IOException, XmlPullParserException {
        ArrayList entries = new ArrayList();
        parser.require(XmlPullParser.START_TAG,null,"plist");
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG,null,"dict");
        // The loop stops at the dict's own end tag, because every child is consumed through its
        // end tag before the next iteration.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("key"))
            {
                entries.add(readKeyEntry(parser));
            }
            else if (name.equals("string")) {
                // Attaches the string to the entry made for the preceding key, so a key must come
                // before each string.
                ItemInfo iteminfo = (ItemInfo) entries.get(entries.size()-1);
                readStringInto(parser,iteminfo);
            }
            else
            {
                skipElement(parser);
            }
        }
        return entries;
    }
    private ArrayList readStringArray(XmlPullParser parser) throws IOException, XmlPullParserException {
        ArrayList entries = new ArrayList();
        parser.require(XmlPullParser.START_TAG,null,"plist");
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG,null,"array");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("string"))
            {
                ItemInfo currentInfo = new ItemInfo();
                // The string's text becomes the entry's key.
                currentInfo.setKey(readTag(parser, "string"));
                currentInfo.setName(currentInfo.getName());
                entries.add(currentInfo);
            }
            else
            {
                skipElement(parser);
            }
        }
        return entries;
    }
    public ArrayList parseDict(InputStream in) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, tags are matched by their plain names.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves to the first start tag, which readDict then requires to be plist.
            parser.nextTag();
            return readDict(parser);
        } finally {
            in.close();
        }
    }
    public ArrayList parseArray(InputStream in) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            // Same setup as parseDict, except the plist must hold an array instead of a dict.
            return readStringArray(parser);
        } finally {
            in.close();
        }
    }
}
