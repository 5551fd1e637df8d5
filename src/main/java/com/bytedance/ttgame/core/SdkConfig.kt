package com.bytedance.ttgame.core

/**
 * SDK 配置，由应用设置到 ModuleManager.sdkConfig，经 SubModuleContext 交给各模块
 */
class SdkConfig
