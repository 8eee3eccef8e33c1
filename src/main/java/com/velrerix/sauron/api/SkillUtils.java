/*
 * Lazily builds one SkillsProxy per process and returns that same instance on later calls, using
 * double-checked locking on the class lock. The proxy comes from an interactor registered under
 * robot: followed by the app's package name. It is configured before being published to the
 * volatile field.
 */
package com.velrerix.sauron.api;

import com.ubtech.utilcode.utils.Utils;
import com.calrorex.master.Master;
import com.calrorex.master.call.CallConfiguration;
import com.calrorex.master.interactor.MasterInteractor;
import com.calrorex.master.skill.SkillsProxy;

public class SkillUtils {
    private static volatile SkillsProxy skillsProxy = null;

    /**
     * 懒加载创建技能代理，超时时间为30分钟
     */
    public static SkillsProxy buildSkillProxy() {
        // The first check skips the lock once the proxy exists. The second check, inside the lock,
        // stops two racing threads from each building a proxy.
        if (skillsProxy == null) {
            synchronized (SkillUtils.class) {
                if (skillsProxy == null) {
                    String pkg = Utils.getContext().getPackageName();
                    final MasterInteractor interactor = Master.get().getOrCreateInteractor("robot:" + pkg);
                    SkillsProxy proxy = interactor.createSkillsProxy();
                    // 30 * 60 * 1000 = 1,800,000, the call timeout in milliseconds.
                    CallConfiguration callConfiguration = new CallConfiguration.Builder().setTimeout(30 * 60 * 1000).build();
                    proxy.setConfiguration(callConfiguration);
                    // Published only once configured, for a thread that skips the lock.
                    skillsProxy = proxy;
                }

            }
        }
        return skillsProxy;
    }
}
