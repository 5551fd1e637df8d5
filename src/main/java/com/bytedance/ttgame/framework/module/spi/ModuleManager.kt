/*
 * Reads module descriptors from the JSON assets under g/modules, builds a Module for each one,
 * loads it and keeps it in a set. Lookups by name return results only after a full load pass has
 * finished. appContext must be set before loadModules runs, or that call does nothing. Service
 * lookups go through ServiceRegistry and require exactly one implementation. getPublicService
 * wraps an implementation in a dynamic proxy, cached per interface name, when the interface or any
 * of its public methods carries InternalApi.
 */
package com.bytedance.ttgame.framework.module.spi

import android.content.Context
import android.util.Log

import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.framework.module.spi.annotation.InternalApi

import module.base.ApiProxyHandler
import module.base.Module
import module.base.ServiceRegistry
import module.base.UseApiModule

import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap

import org.json.JSONObject

object ModuleManager {
    const val TAG = "ModuleManager"

    var isDebug = false

    var sdkConfig: SdkConfig? = null

    var appContext: Context? = null

    private val modules = mutableSetOf<Module>()

    @Volatile
    private var modulesLoaded = false

    private val proxyCache = ConcurrentHashMap<String, Any>()

    fun loadModules() {
        // The module set doubles as the loaded flag: once any module is added, later calls return
        // here, so a pass that threw partway leaves modulesLoaded false and is not retried.
        if (appContext == null || modules.isNotEmpty()) {
            return
        }
        appContext?.apply {
            // A null listing skips the loop, but modulesLoaded still becomes true with no modules.
            val moduleNames = this.assets.list("g/modules")
            moduleNames?.forEach {
                val content = BufferedReader(InputStreamReader(this.assets.open("g/modules/$it"))).use { bufferedReader -> bufferedReader.readText() }
                val moduleObject = JSONObject(content)
                val optional = moduleObject.getBoolean("optional")
                val pluginVersion = moduleObject.getString("pluginVersion")
                val services = mutableMapOf<String, String>()
                val serviceArray = moduleObject.getJSONArray("services")
                for (i in 0 until serviceArray.length()) {
                    val service = serviceArray.getString(i)
                    // The text before the first colon is the key and the text after it is the
                    // value, so "a:b:c" maps a to b. An entry with no colon throws
                    // IndexOutOfBoundsException, and a repeated key keeps the later value.
                    val split = service.split(":")
                    services[split[0]] = split[1]
                }
                // Only versionName has a default ("unknown"). A missing optional, pluginVersion,
                // services or useApi field throws JSONException and aborts the whole pass.
                val versionName = moduleObject.optString("versionName", "unknown")

                val useApis = mutableListOf<UseApiModule>()
                val useApiArray = moduleObject.getJSONArray("useApi")
                for (i in 0 until useApiArray.length()) {
                    val useApiObject = useApiArray.getJSONObject(i)
                    val moduleName = useApiObject.getString("moduleName")
                    val version = useApiObject.getString("versionName")
                    useApis.add(UseApiModule(moduleName, version))
                }

                // The asset file name becomes the module name that getModuleByName matches.
                val module = Module(
                    name = it,
                    optional = optional,
                    versionName = versionName,
                    pluginVersion = pluginVersion,
                    serviceMap = services,
                    depends = useApis
                )
                Log.d(TAG, "Found module: $module")
                modules.add(module)
                // load runs right after the module joins the set, in asset listing order.
                module.load()
            }
            modulesLoaded = true
        }
    }

    fun getModuleByName(name: String): Module? {
        // Modules already added during a pass still read as absent until that pass completes.
        if (!modulesLoaded) {
            return null
        }
        return modules.find { it.name == name }
    }

    /**
     * Returns a copy, so callers cannot change the set.
     */
    fun getAllModules() = modules.toList()

    /**
     * Releases modules in insertion order but leaves them in the set, so loadModules will not load
     * again.
     */
    fun releaseAllModules() {
        modules.forEach {
            it.release()
        }
    }

    @JvmOverloads
    fun <T : IModuleApi> getService(clazz: Class<T>, forceLoad: Boolean = false): T? {
        // forceLoad makes the registry reload instead of reading its cache.
        val impls = ServiceRegistry.getServices(clazz, forceLoad)
        if (impls.isEmpty()) {
            return null
        }
        // Zero implementations give null, and two or more throw instead of choosing one.
        if (impls.size > 1) {
            throw IllegalStateException("找到了 Service: ${clazz.name} 的多个实现: $impls，这是不允许的！")
        }
        @Suppress("UNCHECKED_CAST")
        return impls[0] as T
    }

    @JvmOverloads
    @Suppress("UNCHECKED_CAST")
    fun getService(className: String, forceLoad: Boolean = false): IModuleApi? {
        // Only the class lookup is guarded: an unknown name (ClassNotFoundException) or a class
        // that fails to link gives null, while several implementations still throw.
        val clazz = try {
            Class.forName(className) as Class<IModuleApi>
        } catch (e: Throwable) {
            if (isDebug) {
                Log.e(TAG, "查找接口类: $className 失败。")
                e.printStackTrace()
            }
            return null
        }
        return getService(clazz, forceLoad)
    }

    fun <T : IModuleApi> getPublicService(clazz: Class<T>): T? {
        val impl = getService(clazz)
        if (impl == null) {
            return null
        }
        // 检查类本身是否有注解
        if (clazz.isAnnotationPresent(InternalApi::class.java)) {
            return getProxy(impl, clazz)
        }
        // 检查类的所有public方法是否有注解
        val methods = clazz.methods
        // clazz.methods already lists only public methods, including inherited ones, so one
        // annotated method anywhere in the interface hierarchy puts the whole service behind the
        // proxy.
        for (method in methods) {
            if (Modifier.isPublic(method.modifiers) && method.isAnnotationPresent(InternalApi::class.java)) {
                return getProxy(impl, clazz)
            }
        }
        // Interfaces with no InternalApi marks get the implementation itself.
        return impl
    }


    @Suppress("UNCHECKED_CAST")
    private fun <T : IModuleApi> getProxy(impl: IModuleApi, clazz: Class<T>): T {
        // The cache is keyed by interface name, so later calls get the proxy built around the
        // first implementation seen. The get and put are separate steps, so two threads may each
        // build a proxy, and the last one stored wins.
        var cache = proxyCache[clazz.name]
        if (cache == null) {
            // The proxy implements only clazz and hands each call to ApiProxyHandler, which holds
            // impl. It is defined in impl's class loader.
            cache = Proxy.newProxyInstance(
                    impl.javaClass.classLoader,
                    arrayOf(clazz),
                    ApiProxyHandler(impl)
            )
            proxyCache[clazz.name] = cache
        }
        return cache as T
    }
}
