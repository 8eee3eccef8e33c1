// Replacement of the outside IPC framework client library (com.calrorex.master): only the members the SDK calls.
package com.calrorex.master.service;

import com.calrorex.master.call.CallConfiguration;
import com.calrorex.transport.message.Bus;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Cancelable;
import com.calrorex.transport.message.Param;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;
import com.calrorex.transport.message.StickyResponseCallback;

/**
 * Calls to one robot service. A null param sends an empty one; a null callback makes the call fire
 * and forget. Callbacks arrive on the framework thread, never before the call returns.
 */
public class ServiceProxy {

    private final String service;
    private volatile CallConfiguration configuration;

    protected ServiceProxy(String service) {
        this.service = service;
    }

    /** Applies to every later call of this proxy, blocking or not. */
    public void setConfiguration(CallConfiguration configuration) {
        this.configuration = configuration;
    }

    private long timeout() {
        CallConfiguration config = configuration;
        return config == null ? 0 : config.getTimeout();
    }

    /** Blocks until the reply or the timeout (code 408). */
    public Response call(String path) throws CallException {
        return call(path, (Param) null);
    }

    /** Blocks until the reply or the timeout (code 408). */
    public Response call(String path, Param param) throws CallException {
        CallConfiguration config = configuration;
        return Bus.callSync(service, path, param, timeout(),
                config != null && config.isSyncCallOnMainThreadWarningSuppressed());
    }

    public Cancelable call(String path, ResponseCallback callback) {
        return call(path, null, callback);
    }

    public Cancelable call(String path, Param param, ResponseCallback callback) {
        return Bus.callAsync(service, path, param, timeout(), callback);
    }

    public Cancelable callStickily(String path, StickyResponseCallback callback) {
        return callStickily(path, null, callback);
    }

    /** Replies stream until completion, failure or cancel(); the timeout covers only the wait for the first one. */
    public Cancelable callStickily(String path, Param param, StickyResponseCallback callback) {
        return Bus.callSticky(service, path, param, timeout(), callback);
    }
}
