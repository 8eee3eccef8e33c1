/*
 * Carries the integer code for why a behavior stopped, answers yes-or-no questions about it
 * through fixed code comparisons, and passes between processes as a Parcelable that writes and
 * reads just that one int.
 */
package com.calrorex.mini.libs.behaviors;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * 动作停止的原因
 */

@Keep
public class BehaviorStopCaused implements Parcelable {

    public final int cause;

    /**
     * Package-private, so code outside the package gets instances from CREATOR or through the
     * protected Parcel constructor in a subclass.
     */
    BehaviorStopCaused(int cause) {
        this.cause = cause;
    }

    /**
     * 是否动作执行完毕自动停止
     *
     * @return 是则返回 {@code true}，否则返回 {@code false}
     */
    public boolean isStoppedByCompleted() {
        return cause == 0;
    }

    /**
     * 是否被用户主动停止
     *
     * @return 是则返回 {@code true}，否则返回 {@code false}
     */
    public boolean isStoppedBySelf() {
        return cause == 1;
    }

    /**
     * 是否动作被停止动作打断
     */
    public boolean isInturreptedByStopAction() {
        return cause == 10001;
    }

    /**
     * 是否被电机故障所打断
     */
    public boolean isInturreptedByMotorBroken() {
        return cause == 10002;
    }

    /**
     * 是否被电机保护所打断
     */
    public boolean isInturreptedByMotorProtected() {
        return cause == 10003;
    }

    /**
     * 是否被其他动作所打断
     */
    public boolean isInturreptedByOtherAction() {
        return cause == 10004;
    }

    /**
     * 是否因动作文件未找到而停止
     */
    public boolean isStopppedByActionFileNotFound() {
        return cause == 10005;
    }


    /**
     * 是否因为某个原因失败而停止
     */
    public boolean isStoppedByError() {
        // Any code outside 0, 1 and 10001 to 10004 counts as an error. So 10005 makes both this
        // and isStopppedByActionFileNotFound return true, and an unlisted code such as 42 also
        // counts as an error.
        return !(cause == 0 || cause == 1 || cause == 10001
                || cause == 10002 || cause == 10003
                || cause == 10004);
    }

    protected BehaviorStopCaused(Parcel in) {
        // Reads the single int that writeToParcel wrote, so the two must keep the same fields in
        // the same order.
        cause = in.readInt();
    }

    public static final Creator<BehaviorStopCaused> CREATOR = new Creator<BehaviorStopCaused>() {
        @Override
        public BehaviorStopCaused createFromParcel(Parcel in) {
            return new BehaviorStopCaused(in);
        }

        @Override
        public BehaviorStopCaused[] newArray(int size) {
            return new BehaviorStopCaused[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cause);
    }

    @Override
    public String toString() {
        return "BehaviorStopCaused{" +
                "cause=" + cause +
                '}';
    }
}
