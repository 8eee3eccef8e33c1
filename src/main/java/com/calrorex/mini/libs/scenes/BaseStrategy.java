/*
 * Abstract base for favor-scoring strategies: it holds the strategy entity and the scene number,
 * and subclasses read their settings through parse.
 */
package com.calrorex.mini.libs.scenes;

/**
 * 调用策略的基类
 * <p>
 */
abstract class BaseStrategy implements IStrategy {

    private final StrategyEntity strategyEntity;
    String sceneNo;

    protected BaseStrategy(StrategyEntity strategyEntity, String sceneNo) {
        this.strategyEntity = strategyEntity;
        this.sceneNo = sceneNo;
    }

    protected abstract void parse(StrategyEntity data);

    StrategyEntity getStrategyEntity() {
        return strategyEntity;
    }

}
