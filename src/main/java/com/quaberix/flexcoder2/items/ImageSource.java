/*
 * Describes where an image comes from as an input type, a url and a cache id mirrored into a
 * ResourceGroup. parseSource accepts the type;id;url text made by serialize, a bare http or www
 * address, a path after a [*! marker, or a long encoded string. The last two are decoded into a
 * bitmap and registered in the activity's listStore under the string's hashCode. getBitmap and
 * loadBitmap read from ImageCache by url for TYPE_URL and by cacheId for every other type. toXml
 * and fromXml persist only InputType and Url.
 */
package com.quaberix.flexcoder2.items;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.data.Base64;
import com.quaberix.flexcoder2.data.ResourceGroup;
import com.quaberix.flexcoder2.resources.ImageCache;
import com.quaberix.flexcoder2.resources.Refreshable;
import com.quaberix.flexcoder2.resources.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ImageSource {
  public static int TYPE_CACHE = 1;
  public static int TYPE_URL = 2;
  public static int TYPE_RESOURCE = 3;
  public static String LOCAL_PREFIX = "local:";
  public ResourceGroup cacheEntry;
  /**
   * Defaults to 1, the TYPE_CACHE value.
   */
  public int inputType = 1;
  public String url;
  public int cacheId;
  /**
   * Set only by fromXml, from the Url attribute.
   */
  public String sourceUrl;

  public ImageSource(int cacheId) {
    setSourceValues(TYPE_CACHE, cacheId, "");
  }

  public ImageSource(String url) {
    parseSource(url);
  }

  private void setSourceValues(int inputType, int cacheId, String url) {
    this.inputType = inputType;
    this.url = url;
    setCacheId(cacheId);
  }

  /**
   * TYPE_RESOURCE and TYPE_CACHE both take the cacheId path; only TYPE_URL passes the view to
   * ImageCache along with the url.
   */
  public final Bitmap loadBitmap(Refreshable view) {
    Bitmap out = null;
    if (inputType == TYPE_URL) {
      ImageCache imageCache = ImageCache.instance;
      out = imageCache.getBitmap(view, url);
    } else {
      ImageCache imageCache = ImageCache.instance;
      out = imageCache.getBitmapById(cacheId);
    }
    return out;
  }

  public final String getCachedName() {
    ResourceGroup entry = DynamicActivity.instance.listStore.findById(cacheId);
    return entry != null ? entry.getText() : null;
  }

  public final Element toXml(Element parent) {
    parent.setAttribute("InputType", inputType + "");
    parent.setAttribute("Url", url);
    return parent;
  }

  /**
   * The first call creates cacheEntry and later calls update it, so one ResourceGroup follows
   * every cacheId change.
   */
  public final void setCacheId(int id) {
    cacheId = id;
    if (cacheEntry == null)
      cacheEntry = new ResourceGroup(id);
    else
      cacheEntry.setResourceId(id);
  }

  /**
   * Any exception is swallowed, and a value matching no branch changes nothing. For "1;42;logo"
   * the first branch sets TYPE_CACHE, cacheId 42 and url logo; fields past the third are ignored.
   */
  public final void parseSource(String value) {
    try {
      String[] fields = StringUtils.split(value, ';');
      if (fields.length >= 3)
        setSourceValues(Integer.parseInt(fields[0]),
            Integer.parseInt(fields[1]), fields[2]);
      else if (fields.length == 1 && (fields[0].startsWith("http")
          || fields[0].startsWith("www"))) {
        setSourceValues(TYPE_URL, -1, fields[0]);
      } else if (value.startsWith("[*!")) {
        // The whole string's hashCode is the listStore key, so parsing the same text again reuses
        // the stored entry instead of reading the file.
        int hash = value.hashCode();
        ResourceGroup entry = DynamicActivity.instance.listStore.findById(hash);
        if (entry != null) {
          inputType = ImageSource.TYPE_CACHE;
          setCacheId(entry.getResourceId());
          return;
        }
        File base = new File(value.substring("[*!".length()));
        Bitmap loaded = null;
        try {
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inJustDecodeBounds = false;
          FileInputStream inputStream = new FileInputStream(base);
          loaded = BitmapFactory.decodeStream(inputStream, null, options);
          inputStream.close();
        } catch (FileNotFoundException ex) {
        }
        entry = DynamicActivity.instance.listStore.createResourceGroup(hash, loaded);
        entry.isDeleted = true;
        inputType = ImageSource.TYPE_CACHE;
        setCacheId(entry.getResourceId());
      } else if (value.length() > 500) {
        // other long values are treated as inline Base64 image data
        int hash = value.hashCode();
        ResourceGroup entry = DynamicActivity.instance.listStore.findById(hash);
        // Decoding happens only the first time a given string is seen; later parses reuse the
        // entry found by hash.
        if (entry == null) {
          byte[] rawdata = Base64.decode(value.getBytes());
          Bitmap loaded = null;
          try {
            loaded = BitmapFactory.decodeByteArray(rawdata, 0, rawdata.length);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          entry = DynamicActivity.instance.listStore.createResourceGroup(hash, loaded);
          entry.isDeleted = true;
        }
        inputType = ImageSource.TYPE_CACHE;
        setCacheId(entry.getResourceId());
      }
    } catch (Exception ex) {
    }
  }

  /**
   * cacheId is not read from XML, and url and sourceUrl keep their values when Url is absent.
   */
  public final void fromXml(Node node) {
    Node item;
    item = node.getAttributes().getNamedItem("InputType");
    if (item != null)
      inputType = Integer.parseInt(item.getNodeValue());
    item = node.getAttributes().getNamedItem("Url");
    if (item != null) {
      url = item.getNodeValue();
      sourceUrl = url;
    }
  }

  /**
   * Produces the type;id;url form that the first branch of parseSource reads back.
   */
  public final String serialize() {
    return inputType + ";" + cacheId + ";" + url;
  }

  public final void setInputType(int inputType) {
    this.inputType = inputType;
  }

  public final void setUrl(String url) {
    this.url = url;
  }

  /**
   * Unlike loadBitmap, URL images come from fetchBitmap with no Refreshable view passed.
   */
  public final Bitmap getBitmap() {
    Bitmap out = null;
    if (inputType == TYPE_URL) {
      ImageCache imageCache = ImageCache.instance;
      out = imageCache.fetchBitmap(url);
    } else {
      ImageCache imageCache = ImageCache.instance;
      out = imageCache.getBitmapById(cacheId);
    }
    return out;
  }

  public final void reload() {
    setCacheId(cacheId);
  }

  public final String getSourceUrl() {
    return sourceUrl;
  }

  public final int getInputType() {
    return inputType;
  }
}
