/*
 * Describes one module and drives its lifecycle. load reflectively creates the module's optional
 * ModuleLifecycle and builds a SubModuleContext. init, which needs load first, recursively
 * initializes the modules it depends on through ModuleManager and then calls onInit once. release
 * clears the flag and calls onRelease. Service lookup checks interface names against serviceMap.
 */
package module.base

import android.util.Log

import com.bytedance.ttgame.framework.module.spi.ModuleLifecycle
import com.bytedance.ttgame.framework.module.spi.ModuleManager

/**
 * SDK 模块数据模型
 *
 * @param name 模块名称
 * @param optional 是否为可选模块
 * @param versionName 模块版本
 * @param pluginVersion Plugin SDK 版本
 * @param serviceMap 所提供的所有服务，key 是服务接口的名称
 * @param depends 使用的 Api 模块
 */
data class Module(val name: String, val optional: Boolean, val versionName: String,
                  val pluginVersion: String, private val serviceMap: Map<String, String>,
                  private val depends: List<UseApiModule>) {
    private var lifecycle: ModuleLifecycle? = null
    @Volatile
    private var initialized = false

    private lateinit var subModuleContext: SubModuleContext

    /**
     * Equality and hashing use only name, so two instances with the same name but different
     * versions count as equal in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Module

        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    /**
     * 加载模块的生命周期组件并创建子模块上下文
     */
    fun load() {
        if (lifecycle != null) {
            return
        }

        try {
            // The class name is built from the module name. For example, a module named pay is
            // looked up in a package ending in .pay.Lifecycle.
            val clazz = Class.forName("com.bytedance.ttgame.module.$name.Lifecycle")
            val newInstance = clazz.newInstance()
            if (newInstance is ModuleLifecycle) {
                lifecycle = newInstance
            } else {
                // Only ClassNotFoundException is caught, so this error reaches the caller of load.
                throw IllegalStateException("在模块 $name 中找到了生命周期组件类，但却不是 ModuleLifecycle 的子类，你确定需要这样吗？")
            }
        } catch (exception: ClassNotFoundException) {
            Log.w(ModuleManager.TAG, "在模块 $name 中没有找到生命周期组件!")
        }

        // The context is built even when no lifecycle class exists. This needs ModuleManager's
        // appContext and sdkConfig to be set, or !! throws.
        subModuleContext = SubModuleContext(ModuleManager.appContext!!, ModuleManager.sdkConfig!!)
    }

    fun isInitialized() = initialized

    /**
     * The lock guards against two inits at once, and the volatile flag lets isInitialized be read
     * without it.
     */
    @Synchronized
    fun init() {
        if (initialized) {
            Log.w(ModuleManager.TAG, "模块 $name 已经初始化完成，无需再次调用")
            return
        }

        if (!::subModuleContext.isInitialized) {
            throw IllegalStateException("模块 $name 还没有 load，请先调用 load()")
        }

        // Dependencies initialize before this module's own onInit. For a chain A→B→C, C finishes
        // first, then B, then A. Names that ModuleManager cannot find are skipped.
        initDependencies()

        lifecycle?.onInit(subModuleContext)

        initialized = true
    }

    @Synchronized
    fun release() {
        if (!initialized) {
            Log.w(ModuleManager.TAG, "模块 $name 还未初始化，release 无效")
            return
        }

        if (!::subModuleContext.isInitialized) {
            throw IllegalStateException("模块 $name 还没有 load，请先调用 load()")
        }

        // The flag is cleared before onRelease, and dependencies are left initialized.
        initialized = false
        lifecycle?.onRelease(subModuleContext)
    }

    /**
     * 是否有指定 name 的服务可以加载
     */
    fun hasService(serviceName: String): Boolean {
        return serviceMap.containsKey(serviceName)
    }

    /**
     * 是否有指定 name 的服务可以加载
     */
    fun <T> hasService(serviceClazz: Class<T>): Boolean {
        // The key is the fully qualified class name.
        return hasService(serviceClazz.name)
    }

    private fun initDependencies() {
        Log.d(ModuleManager.TAG, "初始化模块: $name")
        for (depend in depends) {
            ModuleManager.getModuleByName(depend.moduleName)?.apply {
                Log.d(ModuleManager.TAG, "\t\t\t初始化依赖的模块: $name")
                init()
            }
        }
    }
}
