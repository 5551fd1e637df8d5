/*
 * An immutable pair of application context and SDK config, passed to module lifecycle callbacks.
 */
package module.base

import android.content.Context

import com.bytedance.ttgame.core.SdkConfig

data class SubModuleContext (
    @JvmField val appContext: Context,
    @JvmField val sdkConfig: SdkConfig
)
