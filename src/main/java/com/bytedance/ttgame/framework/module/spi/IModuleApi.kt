package com.bytedance.ttgame.framework.module.spi

/**
 * 模块对外提供的服务接口，通过 ModuleManager.getService 获取
 */
interface IModuleApi : IService
