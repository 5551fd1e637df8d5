/*
 * Caches the set of service implementations per interface name. A cache miss tries the asset
 * loader first, then ServiceLoaderHelper. Because getServices is synchronized, concurrent lookups
 * load each interface once.
 */
package module.base

import android.util.Log

import com.bytedance.ttgame.framework.module.spi.IService
import com.bytedance.ttgame.framework.module.spi.ModuleManager

import java.util.concurrent.ConcurrentHashMap

object ServiceRegistry {

    /**
     * className serviceImplClass
     */
    private val serviceCache = ConcurrentHashMap<String, Set<IService>>()

    @JvmOverloads
    @Synchronized
    fun <T : IService> getServices(clazz: Class<T>, forceLoad: Boolean = false): List<IService> {
        // 如果有缓存，并且不是强制加载，就直接返回
        var implSet = if (forceLoad) {
            // forceLoad skips the cache read, but its result still overwrites the cached entry.
            null
        } else {
            serviceCache[clazz.name]
        }
        if (implSet == null) {
            if (ModuleManager.appContext != null) {
                implSet = ServiceLoaders.loadFromAssets(ModuleManager.appContext!!, clazz)
            }
            // The fallback runs when there is no appContext or the assets yielded nothing.
            if (implSet.isNullOrEmpty()) { // 找不到，使用备用装载
                implSet = ServiceLoaderHelper.loadServices(clazz)
            }
            // Empty results are cached too, so later calls without forceLoad do not retry loading.
            serviceCache[clazz.name] = implSet
        }
        if (implSet.isEmpty()) {
            Log.e(ModuleManager.TAG, "Service: ${clazz.name} 未找到！")
        }
        // Returns a list copy in the set's iteration order.
        return implSet.toList()
    }
}
