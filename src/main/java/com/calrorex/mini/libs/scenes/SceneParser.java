/*
 * Converts scene XML to and from Scene objects, using one XStream instance per parser. The
 * constructor sets type permissions, aliases and two custom converters, and parse and toXml use
 * that setup afterwards. Because both directions share it, text written by toXml uses the element
 * names that parse expects. CallCategory and StrategyEntity are read and written field by field
 * through the anonymous converters. Scene itself has no converter registered, so XStream's default
 * handling reads it, guided by the aliases.
 */
package com.calrorex.mini.libs.scenes;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.KXml2Driver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

final class SceneParser {

    /**
     * The stream field's initializer runs before this constructor body, so stream is already built
     * here even though it is declared further down.
     */
    SceneParser() {
        // Adding NoTypePermission.NONE first clears earlier permissions and denies every type, so
        // only what is added after it can be read: null, primitives, arrays and the four classes
        // listed below. XML naming any other class makes fromXML throw.
        stream.addPermission(NoTypePermission.NONE);
        stream.addPermission(NullPermission.NULL);
        stream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        stream.addPermission(ArrayTypePermission.ARRAYS);
        stream.allowTypes(new Class[]{Scene.class, StrategyEntity.class, CallCategory.class, String.class});

        // The root element is scene, and the Scene fields category and strategy are named category
        // and favor-strategy in the XML.
        stream.alias("scene", Scene.class);
        stream.aliasAttribute(Scene.class, "category", "category");
        stream.aliasAttribute(Scene.class, "strategy", "favor-strategy");

        stream.alias("favor-strategy", StrategyEntity.class);
        // Entries of categoryList appear as repeated call-category elements directly under the
        // scene element, with no wrapping element around them.
        stream.addImplicitArray(Scene.class, "categoryList", CallCategory.class);
        stream.alias("call-category", CallCategory.class);

        // Writes name as an attribute, then favor-value, fitness-value and factor as child
        // elements, then one behavior element for each list entry.
        stream.registerConverter(new Converter() {
            @Override
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                CallCategory callCategory = (CallCategory) source;
                writer.addAttribute("name", callCategory.name);
                writer.startNode("favor-value");
                writer.setValue(callCategory.favorThreshold + "");
                writer.endNode();
                writer.startNode("fitness-value");
                writer.setValue(callCategory.fitnessThreshold + "");
                writer.endNode();
                writer.startNode("factor");
                writer.setValue(callCategory.factor + "");
                writer.endNode();

                for (String behaviorName : callCategory.behaviors) {
                    writer.startNode("behavior");
                    writer.setValue(behaviorName);
                    writer.endNode();
                }
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                CallCategory callCategory = new CallCategory();
                callCategory.name = reader.getAttribute("name");
                // Starting from an empty list means a category with no behavior elements yields an
                // empty list rather than null.
                callCategory.behaviors = new ArrayList<>();

                // Children may come in any order and unknown element names are skipped. A
                // threshold or factor that is missing keeps the field's default, and non-numeric
                // text makes Integer.valueOf throw NumberFormatException.
                while (reader.hasMoreChildren()) {
                    reader.moveDown();

                    String childName = reader.getNodeName();
                    if (childName.equals("behavior")) {
                        callCategory.behaviors.add(reader.getValue());
                    } else if (childName.equals("favor-value")) {
                        callCategory.favorThreshold = Integer.valueOf(reader.getValue());
                    } else if (childName.equals("fitness-value")) {
                        callCategory.fitnessThreshold = Integer.valueOf(reader.getValue());
                    } else if (childName.equals("factor")) {
                        callCategory.factor = Integer.valueOf(reader.getValue());
                    }

                    // Each moveDown must be paired with a moveUp; otherwise the reader stays
                    // inside the child and hasMoreChildren checks the wrong level.
                    reader.moveUp();
                }
                return callCategory;
            }

            @Override
            public boolean canConvert(Class type) {
                return CallCategory.class.equals(type);
            }
        });

        // The four overlay elements are written only for a strategy named limit+overlay. For any
        // other name they are left out, and when read back the fields keep StrategyEntity's
        // defaults of 1, 0, 2 and 1.
        stream.registerConverter(new Converter() {
            @Override
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                StrategyEntity strategyEntity = (StrategyEntity) source;
                writer.addAttribute("name", strategyEntity.name);
                writer.startNode("limit-time-period");
                writer.setValue(strategyEntity.limitTimePeriod);
                writer.endNode();
                writer.startNode("limit-time-unit");
                writer.setValue(strategyEntity.limitTimeUnit);
                writer.endNode();
                writer.startNode("limit-frequency");
                writer.setValue(strategyEntity.limitFrequency + "");
                writer.endNode();

                if (strategyEntity.name.equals("limit+overlay")) {
                    writer.startNode("overlay-initial-value");
                    writer.setValue(strategyEntity.overlayInitialValue + "");
                    writer.endNode();
                    writer.startNode("overlay-delta");
                    writer.setValue(strategyEntity.overlayDelta + "");
                    writer.endNode();
                    writer.startNode("overlay-period");
                    writer.setValue(strategyEntity.overlayPeriod + "");
                    writer.endNode();
                    writer.startNode("overlay-expand-factor");
                    writer.setValue(strategyEntity.overlayExpandFactor + "");
                    writer.endNode();
                }
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                StrategyEntity strategyEntity = new StrategyEntity();
                strategyEntity.name = reader.getAttribute("name");

                while (reader.hasMoreChildren()) {
                    reader.moveDown();

                    String childName = reader.getNodeName();
                    if (childName.equals("limit-time-period")) {
                        // Time period and time unit are kept as raw text; only the frequency and
                        // overlay values are parsed to int.
                        strategyEntity.limitTimePeriod = reader.getValue();
                    } else if (childName.equals("limit-time-unit")) {
                        strategyEntity.limitTimeUnit = reader.getValue();
                    } else if (childName.equals("limit-frequency")) {
                        strategyEntity.limitFrequency = Integer.valueOf(reader.getValue());
                    } else if (childName.equals("overlay-initial-value")) {
                        strategyEntity.overlayInitialValue = Integer.valueOf(reader.getValue());
                    } else if (childName.equals("overlay-delta")) {
                        strategyEntity.overlayDelta = Integer.valueOf(reader.getValue());
                    } else if (childName.equals("overlay-period")) {
                        strategyEntity.overlayPeriod = Integer.valueOf(reader.getValue());
                    } else if (childName.equals("overlay-expand-factor")) {
                        strategyEntity.overlayExpandFactor = Integer.valueOf(reader.getValue());
                    }

                    reader.moveUp();
                }
                return strategyEntity;
            }

            @Override
            public boolean canConvert(Class type) {
                return StrategyEntity.class.equals(type);
            }
        });
    }

    /**
     * Each SceneParser has its own XStream, set up by the constructor, so parsers running at once
     * do not change each other's settings.
     */
    private final XStream stream = new XStream(new KXml2Driver());

    Scene parse(InputStream in) {
        // Throws an XStreamException on malformed XML or a disallowed type, and a
        // ClassCastException if the root is not a Scene. The stream is closed either way.
        try {
            return (Scene) stream.fromXML(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Uses the same aliases and converters as parse, so a Scene written here can be read back by
     * parse. Overlay values survive the round trip only for limit+overlay.
     */
    String toXml(Scene scene) {
        return stream.toXML(scene);
    }
}
