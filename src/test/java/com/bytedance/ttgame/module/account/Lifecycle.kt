/*
 * Test module lifecycle that records "account.onInit" and "account.onRelease" in the shared
 * lifecycleCalls list, so tests can check order.
 */
package com.bytedance.ttgame.module.account

import com.bytedance.ttgame.framework.module.spi.ModuleLifecycle
import module.base.SubModuleContext
import module.base.lifecycleCalls

class Lifecycle : ModuleLifecycle {
    override fun onInit(context: SubModuleContext) { lifecycleCalls.add("account.onInit") }

    override fun onRelease(context: SubModuleContext) { lifecycleCalls.add("account.onRelease") }
}
