/*
 * Implemented by whatever ImageCache should notify once a waited-for image arrives.
 */
package com.quaberix.flexcoder2.resources;

public interface Refreshable {
    public void refresh();
}
