/*
 * Scoring strategy that returns the full factor only while two limits hold. The current hour must
 * lie strictly inside a configured hour window. The scene's trigger count for today must be below
 * a maximum, where 0 means no maximum. The trigger count and its last modify time come from
 * SceneStore under the scene number. A count from an earlier calendar day is reset to 0 before the
 * check.
 */
package com.calrorex.mini.libs.scenes;

import java.util.Calendar;
import java.util.Date;

/**
 * 调用策略管理
 * <p>
 */

class LimitStrategy extends BaseStrategy {

    private int limitStartTime = 0;
    private int limitEndTime = 24; //时间段筛选策略使用，如：8-20,表示8点到20点之间（不含两端）
    private int limitFrequency = 0; //最大循环次数，如果为0，即不做限制
    private String limitTimeUnit = "h"; //时间段单位：h, 表示小时，仅此时解析时间段

    LimitStrategy(StrategyEntity strategyEntity, String sceneNo) {
        super(strategyEntity, sceneNo);
        parse(strategyEntity);
    }

    @Override
    protected void parse(StrategyEntity data) {
        limitTimeUnit = data.limitTimeUnit;

        // Only unit "h" with a dash is parsed. For example "8-20" gives start 8 and end 20, and
        // otherwise the defaults 0 and 24 stay. A non-numeric part makes Integer.valueOf throw
        // NumberFormatException.
        if(limitTimeUnit.equals("h") && data.limitTimePeriod.contains("-")){
            String[] start_end = data.limitTimePeriod.split("-");
            limitStartTime = Integer.valueOf(start_end[0]);
            limitEndTime = Integer.valueOf(start_end[1]);
        }

        limitFrequency = data.limitFrequency;
    }

    @Override
    public int calculate(int factor) {
        if (isUnderLimitConditions()) {
            return factor;
        }
        return 0;
    }

    /**
     * @return true，通过限制
     */
    boolean isUnderLimitConditions() {
        // Starts at 0 so the reset branch writes 0 and the check below sees 0.
        int curFrequency = 0;
        if (isSameDay()) {
            curFrequency = querySceneFrequency();
        } else { // 不同一天，则触发次数自动变为0
            // A stored count from another day is overwritten with 0 instead of being read.
            SceneStore.updateSceneFrequency(Utils.getContext().getContentResolver(), sceneNo, curFrequency);
        }

        // With limitFrequency 3, counts 0, 1 and 2 pass and 3 fails.
        return (limitFrequency == 0 || curFrequency < limitFrequency) && isInLimitTimePeriod();
    }

    boolean isSameDay() {
        // Year, month and day are compared in the default time zone, so "same day" follows local
        // calendar dates.
        Date date = SceneStore.queryLastModifyTime(Utils.getContext().getContentResolver(), sceneNo);
        Date now = new Date();
        Calendar modifyCalendar = Calendar.getInstance();
        modifyCalendar.setTime(date);
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(now);
        return modifyCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) &&
                modifyCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH) &&
                modifyCalendar.get(Calendar.DAY_OF_MONTH) == nowCalendar.get(Calendar.DAY_OF_MONTH);
    }

    int querySceneFrequency() {
        return SceneStore.querySceneFrequency(Utils.getContext().getContentResolver(), sceneNo);
    }

    private boolean isInLimitTimePeriod() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Both ends are excluded. With 8-20, hours 9 through 19 pass. With the defaults 0-24, hour
        // 0 fails.
        return hour < limitEndTime && hour > limitStartTime;
    }

}
