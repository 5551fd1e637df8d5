/*
 * Collects every implementation of a service interface that Java's ServiceLoader finds in
 * classpath resources into an insertion-ordered set. It logs the request in debug mode and logs an
 * error when none is found.
 */
package module.base

import android.util.Log

import com.bytedance.ttgame.framework.module.spi.IService
import com.bytedance.ttgame.framework.module.spi.ModuleManager

import java.util.ServiceLoader

class ServiceLoaderHelper {

    companion object {
        /**
         * 通过 Resource 加载服务
         */
        fun <T: IService> loadServices(clazz: Class<T>): Set<IService> {
            if (ModuleManager.isDebug) {
                Log.d(ModuleManager.TAG, "通过 resources 装载服务: ${clazz.name}")
            }
            val services = ServiceLoader.load(clazz)
            // The LinkedHashSet keeps discovery order and drops duplicates by equals. An empty set
            // is returned rather than an exception.
            val linkedHashSet = LinkedHashSet<IService>()
            for (service in services) {
                linkedHashSet.add(service)
            }
            if (linkedHashSet.isEmpty()) {
                Log.e(ModuleManager.TAG, "通过 resources 装载服务: ${clazz.name} 失败了！")
            }

            return linkedHashSet
        }
    }
}
