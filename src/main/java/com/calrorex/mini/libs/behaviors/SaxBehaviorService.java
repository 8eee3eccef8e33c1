/*
 * Builds a behavior tree from an XML stream. getBehavior runs a namespace-aware SAX parser with a
 * BehaviorHandler. For each element, the handler creates the matching behavior through
 * createBehavior and lets that behavior read its own attributes. It then attaches the behavior to
 * the innermost open element, tracked on a deque that endElement pops. The static limit helpers
 * clamp attribute values into their allowed ranges.
 */
package com.calrorex.mini.libs.behaviors;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 使用SAX解析行为文件，生成相应的Behavior/BehaviorSet。
 * <p>
 * The document is one element tree. Each element is one behavior:
 * <ul>
 * <li>{@code behaviorSet}: {@link BehaviorSet}, holds child elements; attribute {@code dangerous}
 * ("true"/"false")
 * <li>{@code action}: {@link ActionBehavior}, attribute {@code name}
 * <li>{@code express}: {@link ExpressBehavior}, attributes {@code name}, {@code speed}
 * <li>{@code led}: {@link LedBehavior}, attributes {@code color}, {@code ontime}, {@code runTime}
 * <li>{@code music}: {@link MusicBehavior}, attribute {@code uri} (file:// or http://)
 * <li>{@code tts}: {@link TtsBehavior}, attributes {@code text}, {@code voicer}, {@code speed},
 * {@code mood}, {@code volume}
 * </ul>
 * Every element also takes {@code seqNo}, {@code delayTime} (ms) and {@code loopCount}. The root
 * element is the behavior returned. For example:
 * <pre>
 * &lt;behaviorSet dangerous="false"&gt;
 *     &lt;action seqNo="1" name="028"/&gt;
 *     &lt;express seqNo="1" name="normal_1" loopCount="2"/&gt;
 *     &lt;tts seqNo="2" delayTime="500" text="hello"/&gt;
 * &lt;/behaviorSet&gt;
 * </pre>
 * An unknown element, a child inside an element other than behaviorSet, or a value an attribute
 * parser rejects aborts the parse with SAXException.
 */
final class SaxBehaviorService {

    /**
     * Bounds that the limit helpers clamp to; speed is the only value with an upper bound as well.
     */
    private static final int MIN_ORDER = 1;
    private static final int MIN_DELAY = 0;
    private static final int MIN_REPEAT = 1;
    private static final int MIN_SPEED = 0;
    private static final int MAX_SPEED = 100;
    private static final int MIN_ONTIME = 0;
    private static final int MIN_RUNTIME = 0;

    /**
     * Whether the behaviors read are customize ones: their actions, expresses, music and local
     * TTs come from the customize resources.
     */
    private final boolean customize;

    SaxBehaviorService(boolean customize) {
        this.customize = customize;
    }

    /**
     * 解析行为文件
     *
     * @param in 行为文件的输入流，由调用方关闭
     * @return 根元素对应的Behavior
     */
    Behavior getBehavior(InputStream in) throws ParserConfigurationException, SAXException, IOException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser fill in the local names the attribute parsers read.
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
        BehaviorHandler handler = new BehaviorHandler();
        parser.parse(in, handler);
        // A well-formed document has exactly one root element, so root is set whenever parse
        // returns normally.
        return handler.root;
    }

    /**
     * 执行次序，最小为1
     */
    static int limitOrder(int order) {
        // Values below 1 become 1; for example, 0 gives 1 and 3 stays 3.
        return Math.max(order, MIN_ORDER);
    }

    /**
     * 延时执行时间（毫秒），最小为0
     */
    static int limitDelay(int delay) {
        return Math.max(delay, MIN_DELAY);
    }

    /**
     * 循环次数，最小为1
     */
    static int limitRepeat(int repeat) {
        return Math.max(repeat, MIN_REPEAT);
    }

    /**
     * TTs语速，范围0~100
     */
    static int limitSpeed(int speed) {
        // Clamped on both sides; for example, 150 gives 100, -5 gives 0 and 60 stays 60.
        return Math.min(Math.max(speed, MIN_SPEED), MAX_SPEED);
    }

    /**
     * 灯亮时间（毫秒），最小为0
     */
    static int limitOntime(int onTime) {
        return Math.max(onTime, MIN_ONTIME);
    }

    /**
     * 灯效运行时间（毫秒），最小为0
     */
    static int limitRuntime(int runTime) {
        return Math.max(runTime, MIN_RUNTIME);
    }

    /**
     * Every behavior created here takes the service's customize flag, so a whole tree is either
     * customize or not.
     */
    private Behavior createBehavior(String name) throws SAXException {
        switch (name) {
            case "behaviorSet":
                return new BehaviorSet(customize);
            case "action":
                return new ActionBehavior(customize);
            case "express":
                return new ExpressBehavior(customize);
            case "led":
                return new LedBehavior(customize);
            case "music":
                return new MusicBehavior(customize);
            case "tts":
                return new TtsBehavior(customize);
            default:
                throw new SAXException("unsupported element [" + name + "]!");
        }
    }

    private final class BehaviorHandler extends DefaultHandler {

        private Behavior root;

        /**
         * The behaviors of the elements open at this point, innermost first.
         */
        private final Deque<Behavior> open = new ArrayDeque<>();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            // Falls back to the qualified name when the parser reports no local name.
            String name = localName == null || localName.isEmpty() ? qName : localName;
            Behavior behavior = createBehavior(name);
            // The attributes are parsed before the behavior is attached, so a value the parser
            // rejects aborts the parse before the behavior joins the tree.
            behavior.new Parser().parse(attributes);

            // peek returns null when no element is open, which happens only for the first element;
            // that element becomes the root.
            Behavior parent = open.peek();
            if (parent == null) {
                root = behavior;
            } else if (parent instanceof BehaviorSet) {
                ((BehaviorSet) parent).addBehavior(behavior);
            } else {
                throw new SAXException("element [" + name + "] must be inside a behaviorSet!");
            }
            // Pushed after attaching, so the elements nested inside this one see it as their
            // parent.
            open.push(behavior);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // SAX reports start and end events in balanced pairs, so each pop removes the behavior
            // of the element that is closing.
            open.pop();
        }
    }
}
