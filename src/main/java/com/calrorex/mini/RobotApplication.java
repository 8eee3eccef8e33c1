/*
 * Base Application for a robot skill app. On creation it sets up logging and the SDK, then asks
 * the master service to start this app as the customer skill, giving its package name and process
 * id. If the start is accepted, a broadcast receiver waits for a stop broadcast, calls the
 * subclass's onInterrupted and then schedules the process to end. If the start is refused, the
 * failure's parameter is searched for the skill that is in the way, the subclass is told through
 * onStartFailed, and the process is scheduled to end. Every scheduled exit waits five seconds.
 */
package com.calrorex.mini;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.protobuf.Any;
import com.google.protobuf.StringValue;
import com.calrorex.master.Master;
import com.calrorex.master.component.ComponentBaseInfo;
import com.calrorex.master.interactor.MasterInteractor;
import com.calrorex.master.param.ProtoParam;
import com.calrorex.master.skill.SkillOpponent;
import com.calrorex.master.skill.SkillsProxy;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;
import com.calrorex.ulog.ULog;
import com.calrorex.ulog.logger.android.AndroidLoggerFactory;

import java.util.List;

/**
 * 自定义Application需要继承的父类，示例：
 * <pre>
 * {@code
 * public class MyApplication extends RobotApplication {
 *  // 此处编写自定义Application的初始化任务
 * }
 * }
 *
 * 特别注意需要在AndroidManifest.xml文件中注册自定义Application：
 * <application
 *         android:name=".MyApplication"
 */
@Keep
public abstract class RobotApplication extends Application {
    @Override
    public void onCreate() {
        // SDKInit.initialize is what calls Master.initialize, and it runs here before
        // onCustomerAppStart reaches Master.get().
        super.onCreate();
        ULog.setup("OpenSdk", new AndroidLoggerFactory());
        SDKInit.initialize(this);
        onCustomerAppStart();
    }


    private void onCustomerAppStart() {
        //启动技能
        String packageName = getPackageName();
        // The interactor key is "robot:" plus the package name, e.g. "robot:com.example.app".
        MasterInteractor masterInteractor = Master.get().getOrCreateInteractor("robot:" + packageName);
        SkillsProxy skillProxy = masterInteractor.createSkillsProxy();
        int pid = Process.myPid();
        // The start payload is a StringValue of package name and pid packed into an Any, e.g.
        // "com.example.app:1234".
        Any any = Any.pack(
                StringValue.newBuilder().setValue(packageName + ":" + pid).build());
        startUbtCustomerSkill(skillProxy, ProtoParam.create(any));
    }

    private void startUbtCustomerSkill(final SkillsProxy skillProxy, ProtoParam<Any> protoParam) {
        skillProxy.call("/customer/start", protoParam, new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                // The stop receiver is registered only after the start call succeeds, so a refused
                // start never listens for the stop broadcast.
                IntentFilter filter = new IntentFilter();
                filter.addAction("customer.skill.stop");
                registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        onInterruptedInner();
                    }
                }, filter);
            }

            @Override
            public void onFailure(Request request, CallException e) {
                // 处理错误
                parseFailure(e);
                //自杀
                exitSelf();
            }
        });
    }

    /**
     * The subclass gets onInterrupted first; process exit is scheduled only after it returns.
     */
    private void onInterruptedInner() {
        ULog.v("onInterruptedInner");
        onInterrupted();
        //自杀
        exitSelf();
    }

    private void parseFailure(CallException e) {
        // Only a failure with code 403 and sub-code 100 is examined further. Any other failure
        // returns before the try, so the finally block does not run and onStartFailed is not
        // called, though the caller still schedules exit.
        if (e.getCode() != 403 || e.getSubCode() != 100) {
            return;
        }

        SkillOpponent skillOpponent = null;
        UbtSkillInfo ubtSkillInfo = null;
        try {
            skillOpponent = ParcelableParam.from(e.getParam(), SkillOpponent.class).getParcelable();
            List<ComponentBaseInfo> baseInfoList = skillOpponent.getSkillList();
            List<Pair<ComponentBaseInfo, String>> serverList = skillOpponent.getServiceStateList();
            skillOpponent.getSkillStateList();

            //单独拿出来坐下爬起
            boolean validFind = false;
            // The service state list is checked first. When several entries have the state
            // fallclimb, the last one wins.
            if (serverList != null && serverList.size() > 0) {
                for (Pair<ComponentBaseInfo, String> stateInfo : serverList) {
                    if (stateInfo != null && stateInfo.second != null && stateInfo.second.equals("fallclimb")) {
                        ubtSkillInfo = new UbtSkillInfo(stateInfo.first, stateInfo.second, "坐下爬起");
                        validFind = true;
                    }
                }
            }

            // The skill list is used only when no fallclimb entry was found.
            if (!validFind && baseInfoList != null && baseInfoList.size() > 0) {
                //找到其中一个运行中的技能
                ULog.v("当前正在运行--" + baseInfoList.get(0).getName());

                // The loop stops at the first entry with a non-empty name. It yields skill info
                // only if that name is avatar, and the return still runs the finally block, so
                // onStartFailed gets null in any other case.
                for (ComponentBaseInfo componentBaseInfo : baseInfoList) {
                    if (componentBaseInfo != null && componentBaseInfo.getName() != null) {
                        String enName = componentBaseInfo.getName();
                        if (!TextUtils.isEmpty(enName)) {
                            if (enName.equals("avatar")) {
                                ubtSkillInfo = new UbtSkillInfo(componentBaseInfo, "avatar", "视频监控");
                            }
                            return;
                        }
                    }
                }
            }
        } catch (ParcelableParam.InvalidParcelableParamException e1) {
            // If the parameter cannot be read as a SkillOpponent, the trace is printed and the
            // finally block still calls onStartFailed, with null.
            e1.printStackTrace();
        } finally {
            // 通知外部监听
            onStartFailed(ubtSkillInfo);
        }
    }

    private void exitSelf() {
        // new Handler() binds to the calling thread's looper; the process kills itself 5000 ms
        // after this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.w("MiniSDK", "kill self because of skill-conflict.");
                Process.killProcess(Process.myPid());
            }
        }, 5000L);
    }

    @Keep
    public static final class UbtSkillInfo {
        public String enName;

        public String cnName;

        private ComponentBaseInfo componentBaseInfo;

        public UbtSkillInfo(ComponentBaseInfo componentBaseInfo, String enName, String cnName) {
            this.componentBaseInfo = componentBaseInfo;
            this.enName = enName;
            this.cnName = cnName;
        }
    }

    /**
     * 当开发中的技能启动发现其他技能正在运行时，回调。
     * 使用者在该回调中进行提示，提示其停止正在运行的技能，在停止其他技能后，再次重新启动应用。
     */
    protected abstract void onStartFailed(@Nullable UbtSkillInfo ubtSkillInfo);

    /**
     * 当开发中的技能被中断时，回调。
     * 使用者在该回调中处理中断时的状态，该方法返回时，应用退出。
     */
    protected abstract void onInterrupted();
}
