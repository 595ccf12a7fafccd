/*
 * Turns the text of an RSS 2.0 document into an RSSFeed with its RSSItems. getRSSFeed fetches the
 * text through ServerUtilities and parses it into a DOM, refusing doctype declarations where the
 * parser supports that. It then reads the channel fields from the channel's direct children and
 * the item fields from each item element. Descriptions are reduced to plain text, and each item's
 * image is picked from enclosures, media tags or the description's first img. Parse and structure
 * errors end as null instead of an exception.
 */
package com.dorvanix.unicornradio.assets;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an RSS 2.0 feed into an RSSFeed. Blocking; call it off the main thread.
 */
public class RSSParser {

    private static final String TAG_CHANNEL = "channel";
    private static final String TAG_TITLE = "title";
    private static final String TAG_LINK = "link";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_URL = "url";
    private static final String TAG_ITEM = "item";
    private static final String TAG_PUB_DATE = "pubDate";
    private static final String TAG_GUID = "guid";

    /**
     * Downloads and parses the feed. Null when it cannot be fetched or is not RSS.
     */
    public RSSFeed getRSSFeed(String url) {
        // Null covers both a failed request and a status other than 200.
        String xml = ServerUtilities.getJsonParsing(url);
        if (xml == null)
            return null;
        try {
            Document doc = getDomElement(xml);
            // Only the first channel is read. A document without one is not treated as RSS.
            Element channel = (Element) doc.getElementsByTagName(TAG_CHANNEL).item(0);
            if (channel == null)
                return null;

            String image = "";
            Element imageElement = getChild(channel, TAG_IMAGE);
            // getValue searches all descendants of the image element for url.
            if (imageElement != null)
                image = getValue(imageElement, TAG_URL).trim();

            RSSFeed rssFeed = new RSSFeed(getChildText(channel, TAG_TITLE), getChildText(channel, TAG_LINK),
                    getChildText(channel, TAG_DESCRIPTION), image);

            List<RSSItem> items = new ArrayList<RSSItem>();
            // Finds item elements at any depth under the channel, in document order.
            NodeList itemNodes = channel.getElementsByTagName(TAG_ITEM);
            for (int i = 0; i < itemNodes.getLength(); i++) {
                Element item = (Element) itemNodes.item(i);
                // The raw description is kept for the image search, because stripHtml removes img
                // tags.
                String description = getValue(item, TAG_DESCRIPTION);
                // Text fields are trimmed, e.g. "\n  Morning Show \n" becomes "Morning Show".
                items.add(new RSSItem(getValue(item, TAG_TITLE).trim(), getValue(item, TAG_LINK).trim(),
                        stripHtml(description), getValue(item, TAG_PUB_DATE).trim(), getValue(item, TAG_GUID).trim(),
                        getItemImage(item, description)));
            }
            rssFeed.setItems(items);
            return rssFeed;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Text of the first element named tag under item, "" when there is none.
     */
    public String getValue(Element item, String tag) {
        if (item == null)
            return "";
        NodeList nodes = item.getElementsByTagName(tag);
        if (nodes.getLength() == 0)
            return "";
        // The first match in document order may be nested deeper than a direct child.
        // getTextContent joins the text of all its descendants.
        String text = nodes.item(0).getTextContent();
        return text == null ? "" : text;
    }

    private Document getDomElement(String xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // With this feature set, a document carrying a DOCTYPE fails to parse and getRSSFeed
            // returns null. A parser without the feature throws, and parsing continues without it.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ignored) {
        }
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputSource is = new InputSource();
        // Leading whitespace is trimmed because an XML declaration must come first in the text.
        is.setCharacterStream(new StringReader(xml.trim()));
        return db.parse(is);
    }

    /**
     * Direct child element, so that the channel title is not taken from its image or first item.
     */
    private Element getChild(Element parent, String tag) {
        // The node type check skips text and comment nodes. Names are compared exactly, so
        // "atom:link" does not match "link".
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && tag.equals(node.getNodeName()))
                return (Element) node;
        }
        return null;
    }

    private String getChildText(Element parent, String tag) {
        Element child = getChild(parent, tag);
        // A missing child gives "", in line with RSSItem's "" for absent fields.
        return child == null ? "" : child.getTextContent().trim();
    }

    /**
     * An image enclosure, a media:content or media:thumbnail url, or else the first img of the
     * description. "" when none.
     */
    private String getItemImage(Element item, String description) {
        NodeList enclosures = item.getElementsByTagName("enclosure");
        for (int i = 0; i < enclosures.getLength(); i++) {
            Element enclosure = (Element) enclosures.item(i);
            // getAttribute gives "" for a missing attribute, so an enclosure with no type or no
            // url is skipped.
            if (enclosure.getAttribute("type").startsWith("image") && !enclosure.getAttribute("url").isEmpty())
                return enclosure.getAttribute("url");
        }
        String[] mediaTags = {"media:content", "media:thumbnail"};
        for (String mediaTag : mediaTags) {
            NodeList media = item.getElementsByTagName(mediaTag);
            // Only the first element of each tag is checked, and media:content is tried before
            // media:thumbnail. The default factory is not namespace-aware, so the prefixed names
            // match as written.
            if (media.getLength() > 0 && !((Element) media.item(0)).getAttribute("url").isEmpty())
                return ((Element) media.item(0)).getAttribute("url");
        }
        // Case-insensitive and accepts either quote, e.g. '<IMG class="a" src = "x.jpg">' yields
        // x.jpg. Only the first img is used.
        Matcher matcher = Pattern.compile("(?i)<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"]").matcher(description);
        if (matcher.find())
            return matcher.group(1);
        return "";
    }

    /**
     * Also decodes entities and removes markup, e.g. "<p>A &amp; B</p>" gives "A & B".
     */
    private String stripHtml(String html) {
        // Images become U+FFFC object characters in the spanned text; they are dropped.
        return android.text.Html.fromHtml(html).toString().replace("\uFFFC", "").trim();
    }
}
