package module.base

/**
 * 使用 Api 模块数据模型
 *
 * @param moduleName 使用的 Api 模块名称
 * @param versionName 使用的 Api 版本
 */
data class UseApiModule(val moduleName: String, val versionName: String)
