/*
 * Two callbacks a module's Lifecycle class implements, each receiving the module's
 * SubModuleContext.
 */
package com.bytedance.ttgame.framework.module.spi

import module.base.SubModuleContext

/**
 * 模块的生命周期组件，类名为 com.bytedance.ttgame.module.<模块名>.Lifecycle，需要无参构造函数
 */
interface ModuleLifecycle {
    fun onInit(context: SubModuleContext)

    fun onRelease(context: SubModuleContext)
}
