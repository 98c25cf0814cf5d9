package com.lifecycle.base.event;

/**
 * Lifecycle events reported by activities and fragments.
 */
public enum LifecycleEvent {
    ATTACH,
    CREATE,
    CREATE_VIEW,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY_VIEW,
    DESTROY,
    DETACH
}
