package com.bytedance.ttgame.module.broken

/** A lifecycle class that does not implement ModuleLifecycle. */
class Lifecycle
