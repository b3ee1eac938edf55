/*
 * Loads typefaces from the app's assets by font name and keeps each loaded one in a table created
 * on first use, so each font file is read only once.
 */
package com.quaberix.flexcoder2.resources;

import android.graphics.Typeface;

import com.quaberix.flexcoder2.activities.DynamicActivity;

import java.util.Hashtable;

public final class FontCache {

    public static FontCache instance;
    public Hashtable typefaces;

    public FontCache() {
        instance = this;
    }

    public final Typeface getTypeface(String fontName) {
        Typeface tf = null;
        if (fontName != null) {
            // Only the text before the first semicolon names the font: "Title;12" loads
            // fonts/Title.ttf and falls back to fonts/Title.otf.
            String[] parts = fontName.split(";");
            if (typefaces != null && typefaces.containsKey(parts[0])) {
                tf = (Typeface) typefaces.get(parts[0]);
            } else {
                try {
                    tf = Typeface.createFromAsset(DynamicActivity.instance.getAssets(), "fonts/" + parts[0] + ".ttf");
                    if (typefaces == null) {
                        typefaces = new Hashtable();
                    }
                    typefaces.put(parts[0], tf);
                } catch (Exception ex) {
                    // When neither file loads, null is returned and nothing is cached, so the next
                    // call tries the assets again.
                    try {
                        tf = Typeface.createFromAsset(DynamicActivity.instance.getAssets(), "fonts/" + parts[0] + ".otf");
                        if (typefaces == null) {
                            typefaces = new Hashtable();
                        }
                        typefaces.put(parts[0], tf);
                    } catch (Exception ex1) {
                    }
                }
            }
        }
        return tf;
    }
}
