/*
 * Empty marker class; an instance carries no data beyond its type.
 */
package com.pelbelia.common.event;

public class LocationEvent {
}
