package io.fabric.sdk.android;

/** A crash-reporting kit started by Fabric.with (stand-in: the reporting service is not available here). */
public abstract class Kit {
}
