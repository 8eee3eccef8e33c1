package com.calrorex.mini.libs.scenes;

/**
 * 场景数据异步加载的完成监听
 * <p>
 */
public interface SceneLoadListener {
    /**
     * 场景数据加载完成
     *
     * @param scene 场景数据对象，根据XML数据解析，如果加载失败，则为null
     */
    void onLoadCompleted(Scene scene);
}
