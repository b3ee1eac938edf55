/*
 * Empty class; ImageCache hands one instance to each BitmapLoadStarter.
 */
package com.quaberix.flexcoder2.resources;

public final class LoaderToken {

}
