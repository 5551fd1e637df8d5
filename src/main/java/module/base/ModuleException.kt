/*
 * An unchecked exception that carries only a message string.
 */
package module.base

class ModuleException(msg: String) : RuntimeException(msg)
