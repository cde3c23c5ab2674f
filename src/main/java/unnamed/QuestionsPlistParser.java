/*
 * Builds a list of GroupInfo from a questions plist whose top dict pairs each title key with a
 * dict of fields. readQuestions makes a group for each key and hands the dict that follows to
 * readQuestion. readQuestion routes each value by the key read just before it. Text fields go onto
 * the group, while the video, workbook, article and progress-tracker sections add items to the
 * group's list, each numbered by kind. As in PlistReader, every reader stops on the end tag of the
 * element it was called for.
 */
package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QuestionsPlistParser {
    /**
     * Declared as Object but holding a String, so lastKey.equals(videoKey) still compares text.
     */
    private static final Object videoKey = "Video";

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

        parser.require(XmlPullParser.START_TAG, null, tag);
        String key = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, tag);
        return key;
    }
    /**
     * Reads a dict that maps names to arrays of file names. Each key starts a new ResourceVideo
     * item numbered 0, and the array after it fills that item.
     */
    private void readResources(XmlPullParser parser,GroupInfo currentInfo) throws IOException, XmlPullParserException {

        ResourceVideo resourceVideo = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("key"))
            {
                resourceVideo = new ResourceVideo();
                resourceVideo.setNumber(0);
                currentInfo.getItems().add(resourceVideo);

                resourceVideo.setKey(readTag(parser, "key"));
            } else if (name.equals("array"))
            {
                // The array belongs to the video made for the most recent key.
                readVideoList(parser,resourceVideo);
            }
            else
            {
                skipElement(parser);
            }
        }
    }
    /**
     * Sorts the strings of one array: a name ending in 360p.mp4 becomes the description, and any
     * other non-empty name becomes the link. For example, clip_360p.mp4 sets the description and
     * clip_720p.mp4 sets the link; if there are several of either, the last one wins.
     */
    private void readVideoList(XmlPullParser parser,ResourceVideo videores) throws IOException, XmlPullParserException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Every child is read as a string element, so any other tag name makes readTag throw.
            String videoFile = readTag(parser, "string");
            if (videoFile!=null&&videoFile.length()>0)
            {
                if (videoFile.endsWith("360p.mp4"))
                    videores.setDescription(videoFile);
                else
                    videores.setLink(videoFile);
            }
        }

    }
    /**
     * Each key adds an ItemInfo numbered 2 to the group, and the string after it sets that item's
     * name.
     */
    private void readArticle(XmlPullParser parser,GroupInfo currentInfo) throws IOException, XmlPullParserException {
        ItemInfo iteminfo = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals("key"))
            {
                iteminfo = new ItemInfo();
                iteminfo.setNumber(2);
                currentInfo.getItems().add(iteminfo);
                iteminfo.setKey(readTag(parser, "key"));
            }
            else if (name.equals("string")) {
                iteminfo.setName(readTag(parser, "string"));
            }
            else
            {
                skipElement(parser);
            }
        }
    }
    /**
     * Same shape as readArticle, but the items are numbered 1.
     */
    private void readWorkBook(XmlPullParser parser,GroupInfo currentInfo) throws IOException, XmlPullParserException {
        ItemInfo iteminfo = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("key"))
            {
                iteminfo = new ItemInfo();
                iteminfo.setNumber(1);
                currentInfo.getItems().add(iteminfo);
                iteminfo.setKey(readTag(parser, "key"));
            }
            else if (name.equals("string")) {
                iteminfo.setName(readTag(parser, "string"));
            }
            else
            {
                skipElement(parser);
            }
        }
    }
    /**
     * Called on a key element; the key's text becomes the title of a new group.
     */
    private GroupInfo readNamedQuestion(XmlPullParser parser) throws IOException, XmlPullParserException {
        GroupInfo currentInfo = new GroupInfo();
        currentInfo.setTitle(readTag(parser,"key"));
        return currentInfo;
    }
    private GroupInfo readQuestion(XmlPullParser parser,GroupInfo currentInfo) throws IOException, XmlPullParserException {

        // Holds the most recent key until its value is read. It is reset to "" after each handled
        // value, so an element with no key before it is skipped.
        String lastKey = "";
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("key"))
            {
                // Only records the key; the next start tag is read as its value.
                lastKey = readTag(parser, "key");
            }
            else if (lastKey.equals("Question"))
            {
                // For example, <key>Question</key><string>Why?</string> sets the subtitle to
                // "Why?".
                currentInfo.setSubtitle(readTag(parser, "string"));
                lastKey = "";
            }
            else if (lastKey.equals("YES"))
            {
                currentInfo.setNote(readTag(parser, "string"));
                lastKey = "";
            }
            else if (lastKey.equals("Resource"))
            {
                lastKey = "";
                // The value is a nested dict. Recursion reads its keys into this same group, so
                // its fields and items merge with the outer ones, and it returns on that dict's
                // end tag.
                readQuestion(parser,currentInfo);
            }
            else if (lastKey.equals("Read"))
            {
                lastKey = "";
                readQuestion(parser,currentInfo);
            }
            else if (lastKey.equals(videoKey))
            {
                lastKey = "";
                readResources(parser,currentInfo);
            }
            else if (lastKey.equals("Progress Tracker"))
            {
                lastKey = "";
                // The tracker's string is stored as the key of an item numbered 3.
                String scheduleTable = readTag(parser,"string");
                ItemInfo iteminfo = new ItemInfo();

                iteminfo.setNumber(3);
                iteminfo.setKey(scheduleTable);
                currentInfo.getItems().add(iteminfo);
            }
            else if (lastKey.equals("WorkBook"))
            {
                lastKey = "";
                readWorkBook(parser,currentInfo);
            }
            else if (lastKey.equals("Article"))
            {
                lastKey = "";
                readArticle(parser,currentInfo);

            }
            else
            {
                // Values under unknown keys, and any other stray elements, are skipped together
                // with their children.
                skipElement(parser);
            }
        }
        return currentInfo;
    }
    /**
     * Closes the stream whether parsing succeeds or throws.
     */
    public ArrayList parseQuestions(InputStream in) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readQuestions(parser);
        } finally {
            in.close();
        }
    }
    private ArrayList readQuestions(XmlPullParser parser) throws IOException, XmlPullParserException {
        ArrayList questions = new ArrayList();
        parser.require(XmlPullParser.START_TAG,null,"plist");
        parser.nextTag();
        GroupInfo currentInfo = null;
        parser.require(XmlPullParser.START_TAG,null,"dict");
        // Each title key is followed by its dict, so the dict fills the group that was just added.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("key"))
            {
                currentInfo = readNamedQuestion(parser);
                questions.add(currentInfo);
            } else if (name.equals("dict"))
            {
                // Relies on a key having come before the dict.
                currentInfo = (GroupInfo) questions.get(questions.size()-1);
                readQuestion(parser,currentInfo);
            }
            else
            {
                skipElement(parser);
            }
        }
        return questions;
    }
}
