package com.talvitec.model.core2;

/**
 * Marker for listeners registered on elements.
 */
public interface EventListener {
}
