/*
 * Gives every API singleton a shared way to remove a receiver from the global context.
 */
package com.calrorex.teach;

import com.calrorex.master.Master;
import com.calrorex.master.event.EventReceiver;

public abstract class BaseApi {

    public void unsubscribeEvent(EventReceiver receiver){
        Master.get().getGlobalContext().unsubscribe(receiver);
    }
}
