package com.zendatix.baic.event;

/** Posted on the EventBus when the stored user has been loaded. */
public class UserLoadedEvent {
}
