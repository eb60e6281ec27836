/*
 * An empty interface with no members, usable only as a type tag.
 */
package com.es.exchange;

public interface AdMarker {
}
