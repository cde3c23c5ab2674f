/*
 * Reads a plist XML stream into ResourceVideo entries: each key in the top-level dict starts an
 * entry titled by its text, and the following array fills that entry from its string items. Items
 * ending in 360p.mp4 set the description and other non-empty items set the link, so later items
 * replace earlier ones. Other dict children are skipped whole, and the stream is closed even if
 * parsing throws.
 */
package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;


public class PlistParser{
	// Parses XML tag "tagName" and returns its text value
	private String readTagText(XmlPullParser parser, String tagName) 
			throws IOException, XmlPullParserException{
		String result;
		parser.require(XmlPullParser.START_TAG, null, tagName);
		result = readText(parser);
		parser.require(XmlPullParser.END_TAG, null, tagName);

		return result;
	}

	// decoding <dict> tag content
	private ArrayList<ResourceVideo> readDict(XmlPullParser parser) 
			throws IOException, XmlPullParserException{

		ArrayList<ResourceVideo> entries = new ArrayList<ResourceVideo>();
		// Expects the parser on the root plist start tag with a dict as its first child, otherwise
		// require throws.
		parser.require(XmlPullParser.START_TAG, null, "plist");
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, "dict");

		// Stops at the dict's end tag; each child handler consumes its own end tag first.
		while (parser.next() != XmlPullParser.END_TAG) {

			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name.equals("key"))
			{
				entries.add(readKeyEntry(parser));
			}
			else if (name.equals("array"))
			{
				// arrays are expected to follow their keys
				readArray(parser, entries.get(entries.size()-1));
			}
			else 
			{
				skipTag(parser);
			}
		}

		return entries;
	}

	// decoding <array> content
	private ResourceVideo readArray(XmlPullParser parser, ResourceVideo currentEntry)
			throws IOException, XmlPullParserException{

		while (parser.next() != XmlPullParser.END_TAG) {

			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			// Every child element of the array must be a string tag, otherwise require throws.
			String name = readTagText(parser, "string");
			if(name!=null&&name.length()>0)
			{
				if(name.endsWith("360p.mp4"))
				{
					currentEntry.setDescription(name);
				}
				else
				{
					currentEntry.setLink(name);
				}
			}
		}

		return currentEntry;
	}

	// create resource object
	private ResourceVideo readKeyEntry(XmlPullParser parser)
			throws IOException, XmlPullParserException{
		ResourceVideo entry = new ResourceVideo();
		entry.setId(0);
		String key = readTagText(parser, "key");
		entry.setTitle(key);
		return entry;
	}

	// read entry text value
	private String readText(XmlPullParser parser) 
			throws IOException, XmlPullParserException{
		String result = "";
		// An empty element yields an empty string; after text, nextTag moves to the closing tag
		// that the caller then requires.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	// skip tag if we don't need it
	private void skipTag(XmlPullParser parser) 
			throws IOException, XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Counts nesting so that, for example, <a><b/></a> is consumed fully: depth goes 1, 2, 1,
		// 0 and the loop stops on the matching end tag.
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


	// Public interface for the plist parsing. 
	// Fuction returns an array of Video element.
	// Throws exception in case of incorrect input stream
	public ArrayList<ResourceVideo> parse(InputStream in)
			throws IOException, XmlPullParserException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			return readDict(parser);
		} finally {
			in.close();
		}
	}
}//end class PlistParser
