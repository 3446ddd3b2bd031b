/*
 * Reads Key elements from a configuration XML stream through an XmlPullParser. readKey checks that
 * the parser sits on a Key start tag and takes the name attribute and the text via getTagText.
 * When the name attribute is absent it calls skip instead, and on either path the parser ends on
 * the Key end tag. Subclasses share the tag and attribute constants and the name/value index pair.
 */
package com.honeywell.tools.ssclient.opintel.config.base;

import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ConfigParserBase implements IConstants {

    protected final int NAME_INDEX = 0;
    protected final int VALUE_INDEX = 1;

    protected final String ATTR_NAME = "name";
    protected final String ATTR_VALUE = "value";
    protected final String START_TAG_KEY = "Key";
    protected final String START_TAG_SECTION = "Section";

    protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts the elements still open from the current start tag. For <Key><a/></Key> it
        // goes 1, 2, 1, 0 and stops on the Key end tag; text events leave it unchanged.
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

    protected String getTagText(final XmlPullParser parser, final boolean requiremore) throws
            IOException, XmlPullParserException {
        String ret = "";
        // An empty element gives END_TAG here, so the result stays "" and the parser already rests
        // on the end tag.
        if (parser.next() == XmlPullParser.TEXT) {
            ret = parser.getText();
            // Moves past the text to the next tag, which is the closing tag that readKey then
            // requires.
            if (requiremore) {
                parser.nextTag();
            }
        }
        return ret;
    }

    protected String getAttributeValue(final XmlPullParser parser, final String name) {
        return parser.getAttributeValue(null, name);
    }

    public String[] readKey(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, START_TAG_KEY);
        // Starts out holding the literal attribute names, and these are returned unchanged when
        // the Key has no name attribute.
        String[] val = new String[]{ATTR_NAME, ATTR_VALUE};
        String name = getAttributeValue(parser, ATTR_NAME);
        if (name != null) {
            val[NAME_INDEX] = name;
            val[VALUE_INDEX] = getTagText(parser, true);
        } else {
            skip(parser);
        }
        parser.require(XmlPullParser.END_TAG, null, START_TAG_KEY);
        return val;
    }


}
