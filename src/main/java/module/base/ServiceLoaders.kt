/*
 * Creates the implementations of a service interface listed in an asset file whose name is the
 * interface's qualified name, under g/services. The file holds one implementation class name per
 * line, and each class is built through its no-argument constructor. The returned set may be
 * empty, which the caller treats as a cue to use its fallback loader.
 */
package module.base

import android.content.Context
import android.util.Log

import com.bytedance.ttgame.framework.module.spi.IService
import com.bytedance.ttgame.framework.module.spi.ModuleManager

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class ServiceLoaders {

    companion object AssetLoader {

        fun <T: IService> loadFromAssets(context: Context, clazz: Class<T>): Set<IService> {
            if (ModuleManager.isDebug) {
                Log.d(ModuleManager.TAG, "通过 assets 装载服务: ${clazz.name}")
            }

            var assetFile: InputStream? = null
            val implSet = mutableSetOf<IService>()

            try {

                assetFile = context.assets.open("g/services/${clazz.name}")
                // A missing asset (IOException) or an unknown class name (ClassNotFoundException)
                // is swallowed, which ends the loop and keeps whatever was added so far. Other
                // errors, such as a failed cast or a constructor that throws, propagate after the
                // stream is closed.
                BufferedReader(InputStreamReader(assetFile)).readLines().forEach { implClassName ->
                    val serviceClass = Class.forName(implClassName)
                    val serviceImpl = serviceClass.newInstance() as IService
                    implSet.add(serviceImpl)
                }

            } catch (ignore: IOException) {
            } catch (ignore: ClassNotFoundException) {
            } catch (e: Exception) {
                throw e
            } finally {
                assetFile?.close()
            }

            // An empty result is logged but still returned rather than thrown.
            if (implSet.isEmpty()) {
                Log.e(ModuleManager.TAG, "通过 assets 装载服务: ${clazz.name} 失败了！")
            }
            return implSet
        }
    }


}
