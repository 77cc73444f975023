/*
 * Declares an empty final class with no members.
 */
package com.prilara.app.ui.remoteplay;

public final class RemotePlaySoftPark$$ExternalSyntheticBackportWithForwarding0 {}
