package com.solrivik.event;

import java.util.Map;

/**
 * Shared fields for all events posted through EventManager.
 */
public abstract class Event<E> {
    /**
     * 具体事件评定 其意义由开发者自行定义
     */
    public int eventId;

    /**
     * 事件粘性 取值如下
     *
     * @see com.solrivik.event.EventManager.Category
     */
    public int sticky;

    /**
     * 待传递的数据
     */
    public E data;

    /**
     * Optional string parameters; may be null.
     */
    public Map<String, String> extra;
}
