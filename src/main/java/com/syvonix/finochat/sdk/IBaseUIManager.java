package com.syvonix.finochat.sdk;

/**
 *
 * FinoChat SDK的UI模块管理类
 */
public interface IBaseUIManager {

}
