package com.zendatix.baic.event;

/** Posted on the EventBus when the user has changed their nickname. */
public class NameUpdatedEvent {
}
