package com.solrivik.base;

/**
 * 数据加载接口回调。<br/>
 * 接口invoke,用于在数据加载完成后，顺利获取实体对象时的触发动作。<br>
 */
public interface Callback<E>{
	/**
	 * @param data 实体对象
	 */
	public void invoke(E data);
}
