package com.bytedance.ttgame.framework.module.spi.annotation

/**
 * 标记内部接口或方法，ModuleManager.getPublicService 返回的代理会拒绝调用它们
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class InternalApi
