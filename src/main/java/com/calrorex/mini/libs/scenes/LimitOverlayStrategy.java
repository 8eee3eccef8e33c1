/*
 * Extends the limit strategy with a per-scene overlay bonus. The bonus grows by delta on each
 * trigger and restarts from the initial value at period boundaries. It is multiplied by
 * expandFactor on the trigger that completes a period. calculate reads the stored bonus and the
 * trigger count from SceneStore, writes back the next bonus, and returns factor plus the bonus.
 */
package com.calrorex.mini.libs.scenes;

/**
 * <p>
 * 调用得分=影响因子 + 第N次的叠加值
 * <p>
 * 限制并叠加情感分数逻辑的説明如下：
 * 情感方案和情感设计参数，包含： 开始值， 第N次增量， 何时(每N次）进行放大，放大因子
 * 系统根据进入场景次数，计算情感叠加值，并在叠加对应情感分值
 */

class LimitOverlayStrategy extends LimitStrategy {

    private int initialValue = 0;
    private int delta = 0;
    private int period = 2; // 默认2次触发时，执行一次复位操作
    private int expandFactor = 1; // 默认倍数是1

    LimitOverlayStrategy(StrategyEntity strategyEntity, String sceneNo) {
        super(strategyEntity, sceneNo);
        // parse runs again because the super constructor's call to this override came before this
        // class's field initializers, which then reset the four overlay fields.
        parse(strategyEntity);
    }

    @Override
    public String toString() {
        return "LimitOverlayStrategy{" +
                "initialValue=" + initialValue +
                ", delta=" + delta +
                ", period=" + period +
                ", expandFactor=" + expandFactor +
                '}';
    }

    /**
     * 计算得分
     *
     * @param factor 健康对好感的影响因子
     */
    @Override
    public int calculate(int factor) {
        // 限制策略没通过，不计分
        if (isUnderLimitConditions()) {
            // 查询情感的叠加值
            int lastFrequency = querySceneFrequency();
            int lastOverlayValue = queryLastOverlayValue();

            // Example with initial 1, delta 2, period 3 and expand 2. Count 0 gives 1, stores 1.
            // Count 1 gives 3, stores 3. Count 2 gives 5, doubled to 10, stores 1. period must not
            // be 0, or both modulo steps throw.
            if (lastFrequency % period == 0) { // 已触发到period次，复位为初始值
                lastOverlayValue = initialValue;
            } else {
                lastOverlayValue += delta;
            }

            if ((lastFrequency + 1) % period == 0) { // 下次触发到period次并放大
                lastOverlayValue = lastOverlayValue * expandFactor;
            }
            // After the expanded trigger the stored value goes back to initialValue, so the next
            // period starts fresh.
            updateSceneOverlayValue((lastFrequency + 1) % period == 0 ? initialValue : lastOverlayValue);

            return factor + lastOverlayValue;
        }
        return 0;
    }

    private void updateSceneOverlayValue(int overlayValue) {
        SceneStore.updateSceneOverlayValue(Utils.getContext().getContentResolver(), sceneNo, overlayValue);
    }

    private int queryLastOverlayValue() {
        return SceneStore.queryLastOverlayValue(Utils.getContext().getContentResolver(), sceneNo);
    }

    @Override
    protected void parse(StrategyEntity data) {
        super.parse(data);
        initialValue = data.overlayInitialValue;
        delta = data.overlayDelta;
        period = data.overlayPeriod;
        expandFactor = data.overlayExpandFactor;
    }
}
