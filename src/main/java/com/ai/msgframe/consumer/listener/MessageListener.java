/*
 * Marker type for listeners passed to a consumer's subscribe call.
 */
package com.ai.msgframe.consumer.listener;

public interface MessageListener {
}
