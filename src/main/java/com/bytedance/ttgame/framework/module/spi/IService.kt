package com.bytedance.ttgame.framework.module.spi

/**
 * 所有服务的基础接口，ServiceRegistry 按它装载服务
 */
interface IService
