// Replacement of the outside library com.calrorex.mini.sysevent: only the members the SDK calls.
package com.calrorex.mini.sysevent.receiver;

import com.calrorex.mini.sysevent.event.base.KeyEvent;

/**
 * Receives the clicks of a subscribed key, on a framework thread. Returning true consumes the
 * click, so receivers of lower priority do not get it.
 */
public interface KeyEventReceiver {

    boolean onSingleClick(KeyEvent keyEvent);

    boolean onDoubleClick(KeyEvent keyEvent);

    boolean onLongClick(KeyEvent keyEvent);
}
