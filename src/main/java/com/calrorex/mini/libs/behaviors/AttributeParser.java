/*
 * Declares the single callback that turns a SAX element's attributes into behavior settings.
 */
package com.calrorex.mini.libs.behaviors;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

interface AttributeParser {
    /**
     * sax解析首次读取的配置信息
     *
     * @param attributes
     * @throws SAXException
     */
    void parse(Attributes attributes) throws SAXException;

}
