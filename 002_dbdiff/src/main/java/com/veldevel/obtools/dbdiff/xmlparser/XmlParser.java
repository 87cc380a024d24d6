/*
 * Loads classpath XML resources and collects the text of each select element, keyed by its id
 * attribute, into a SqlMapper. parse walks the locations in order and opens each stream. For each
 * one it runs a new SAX reader, with DOCTYPE declarations disallowed, and feeds the events to a
 * new XmlHandler. Each handler builds its own map for its document, and parse merges these into
 * one insertion-ordered map. On a duplicate id, the later select or later file replaces the
 * earlier statement.
 */
package com.veldevel.obtools.dbdiff.xmlparser;

import com.veldevel.obtools.common.utils.ArrayUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.exception.InvalidStatementException;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class XmlParser {

    private static final Logger log = LoggerFactory.getLogger(XmlParser.class);
    /**
     * SAX feature name, set to true so that any document declaring a DOCTYPE fails to parse.
     */
    public static final String DDD = "http://apache.org/xml/features/disallow-doctype-decl";
    private final String[] locations;

    public XmlParser(String...locations) {
        this.locations = locations;
    }

    /**
     * A missing resource, a parse error or an empty select aborts the whole call, so no partial
     * mapper is returned.
     */
    public SqlMapper parse() throws Exception {
        if (ArrayUtils.isEmpty(locations)) {
            throw new IllegalArgumentException("sql-xml location(s) is null");
        }

        Map<String, String> sqlMapper = new LinkedHashMap<>();
        XMLReader reader;
        for (String location : locations) {
            InputStream stream = null;
            try {
                // Tries the system class loader first and falls back to the thread context class
                // loader, so a resource visible to either loader is found.
                stream = ClassLoader.getSystemResourceAsStream(location);
                if (stream == null) {
                    log.warn("ClassLoad load: \"" + location + "\" as system resource is null");
                    stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(location);
                    if (stream == null) {
                        throw new IllegalArgumentException("ThreadContextClassLoader load: \"" + location + "\" as resource is null");
                    }
                }
                reader = XMLReaderFactory.createXMLReader();
                reader.setFeature(DDD, true);
                XmlHandler xmlHandler = new XmlHandler(location);
                reader.setContentHandler(xmlHandler);
                reader.parse(new InputSource(stream));
                // putAll on the LinkedHashMap keeps the first-seen position of an id even when a
                // later file overwrites its SQL.
                sqlMapper.putAll(xmlHandler.getSqlMap());
            } finally {
                // Close failures are only logged at debug, so they cannot replace an exception
                // thrown by parsing.
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception e) {
                    log.debug("Ignore close resource");
                }
            }
        }

        return new SqlMapper(sqlMapper);
    }


    static class XmlHandler extends DefaultHandler {
        private static final Logger log = LoggerFactory.getLogger(XmlHandler.class);
        private static final String SELECT_PREFIX = "select";
        private String sqlId;
        /**
         * True from a select's start tag until its statement is stored, while character data is
         * gathered into sb.
         */
        private boolean flag;
        private StringBuilder sb;
        private final String location;
        private Map<String, String> sqlMap;

        public XmlHandler(String location) {
            this.location = location;
        }

        public Map<String, String> getSqlMap() {
            return Collections.unmodifiableMap(sqlMap);
        }

        @Override
        public void startDocument() throws SAXException {
            // Creates a new map per document, so getSqlMap is only meaningful after the reader has
            // started parsing.
            sqlMap = new LinkedHashMap<>();
        }

        @Override
        public void endDocument() throws SAXException {
            sb = null;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if (SELECT_PREFIX.equalsIgnoreCase(qName)) {
                flag = true;
                sb = new StringBuilder();
                sqlId = attributes.getValue("id");
            }
        }

        /**
         * SAX may split one text node into several chunks, so each chunk is appended. Text of
         * child elements nested inside a select is included too.
         */
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            if (flag) {
                sb.append(new String(ch, start, length));
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // sqlId stays null until a select carrying an id starts, so any end tag seen before
            // then logs this warning and is skipped.
            if (StringUtils.isBlank(sqlId)) {
                log.warn("The config file {} is empty. Ignored!", location);
                return;
            }
            if (!SELECT_PREFIX.equalsIgnoreCase(qName)) {
                return;
            }
            // A select holding only whitespace is rejected and the file location is reported.
            // Otherwise the text is trimmed before it is stored.
            if (StringUtils.isBlank(sb)) {
                throw new InvalidStatementException("The Sql of id=" + sqlId + " is empty in " + location);
            }
            sqlMap.put(sqlId, sb.toString().trim());
            flag = false;
        }
    }
}
