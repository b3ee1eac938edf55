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
            String[] arr = fontName.split(";");
            if (typefaces != null && typefaces.containsKey(arr[0])) {
                tf = (Typeface) typefaces.get(arr[0]);
            } else {
                try {
                    tf = Typeface.createFromAsset(DynamicActivity.instance.getAssets(), "fonts/" + arr[0] + ".ttf");
                    if (typefaces == null) {
                        typefaces = new Hashtable();
                    }
                    typefaces.put(arr[0], tf);
                } catch (Exception ex) {
                    try {
                        tf = Typeface.createFromAsset(DynamicActivity.instance.getAssets(), "fonts/" + arr[0] + ".otf");
                        if (typefaces == null) {
                            typefaces = new Hashtable();
                        }
                        typefaces.put(arr[0], tf);
                    } catch (Exception ex1) {
                    }
                }
            }
        }
        return tf;
    }
}
