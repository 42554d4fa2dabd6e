package com.hp.mwlabs.as.session;

/**
 * Marker interface for session lock management.
 */
public interface LockManager {
}
