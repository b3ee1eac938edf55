/*
 * WebView subclass that builds its own container tree at construction: rootLayout holds
 * contentLayout, which stacks webContainer (holding this view) under a hidden black
 * customViewContainer for full-screen custom views. ChromeClient and ViewClient both receive this
 * view, hideCustomView delegates to the chrome client, and a non-null customView marks custom-view
 * mode. Because this view already has webContainer as its parent, the view to place in another
 * hierarchy is getRootLayout(). The back key steps back through history only while enough
 * unfiltered entries lie behind the current one.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public final class BrowserWebView extends WebView {

    private FrameLayout webContainer;
    private FrameLayout contentLayout;
    private FrameLayout rootLayout;
    FrameLayout customViewContainer;
    WebChromeClient.CustomViewCallback customViewCallback;
    View customView;
    Context context;
    WebItem parentContainer;
    private ChromeClient chromeClient;
    /**
     * A single static params object shared by every instance; LayoutParams are mutable, so
     * changing it affects every later use.
     */
    static final FrameLayout.LayoutParams matchParentParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    public BrowserWebView(Context context, WebItem parentContainer) {
        super(context);
        this.parentContainer = parentContainer;
        this.context = context;
        rootLayout = new FrameLayout(context);
        contentLayout = new FrameLayout(this.context);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        webContainer = new FrameLayout(this.context);
        webContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        contentLayout.addView(webContainer);
        customViewContainer = new FrameLayout(this.context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        customViewContainer.setLayoutParams(layoutParams);
        // It is added after webContainer, so when made visible it draws over the web content.
        customViewContainer.setVisibility(View.GONE);
        customViewContainer.setBackgroundColor(Color.BLACK);
        contentLayout.addView(customViewContainer);
        rootLayout.addView(contentLayout, matchParentParams);
        chromeClient = new ChromeClient(this);
        setWebChromeClient(chromeClient);
        setWebViewClient(new ViewClient(this));

        WebSettings settings = getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // Added last, once the container tree exists; from here on webContainer is this view's
        // parent.
        webContainer.addView(this);
    }

    public final FrameLayout getRootLayout() {
        return rootLayout;
    }

    public final boolean hasCustomView() {
        return customView != null;
    }

    public final void hideCustomView() {
        chromeClient.onHideCustomView();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a custom view is shown, history is not consulted and the key goes straight to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && customView == null) {
            if (canGoBack()) {
                boolean outer = false;

                // history entries ending with these do not count as pages to go back to
                String[] urlFilter =
                        new String[] { "default.aspx", "#" };

                WebBackForwardList history = copyBackForwardList();
                // Nothing earlier in history: the key is not consumed here.
                if (history.getSize() == 1 || history.getCurrentIndex() == 0) {
                    outer = true;
                } else {
                    int index = history.getCurrentIndex();
                    // Walks from the current entry back to index 0 inclusive, lowering index once
                    // for each URL that ends with a filter. Example: history [A, B, C#] at index 2
                    // gives index 1 after C#, so goBack runs; history [A, B#, C#] drops index to 0
                    // and the key passes on.
                    for (int i = 0; i < history.getCurrentIndex() + 1; i++) {
                        String url =
                                history.getItemAtIndex(
                                        history.getCurrentIndex() - i)
                                        .getUrl();

                        for (int j = 0; j < urlFilter.length; j++) {
                            if (url.endsWith(urlFilter[j])) {
                                --index;
                            }
                        }
                    }
                    if (index <= 0) {
                        outer = true;
                    }
                }

                // Going back consumes the key; in every other case super.onKeyDown decides.
                if (outer == false) {
                    goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
