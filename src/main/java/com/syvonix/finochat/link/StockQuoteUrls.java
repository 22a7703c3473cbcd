/*
 * Holds a format template for stock quote URLs. The template is built once in the static
 * initializer from the configured API URL and prefix, so later option changes and ApiClient.reset
 * do not affect it.
 */
package com.syvonix.finochat.link;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceLocator;

import org.jetbrains.annotations.NotNull;

public final class StockQuoteUrls {
    public static final StockQuoteUrls INSTANCE;
    @NotNull
    private static final String quoteUrlTemplate;

    private StockQuoteUrls() {
    }

    @NotNull
    public final String getQuoteUrl() {
        return quoteUrlTemplate;
    }

    static {
        INSTANCE = new StockQuoteUrls();
        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        FinoChatOption options = serviceFactory.getOptions();
        String apiUrl = options.getApiURL();
        ServiceLocator prefixServiceFactory = ServiceLocator.getInstance();
        FinoChatOption prefixOptions = prefixServiceFactory.getOptions();
        // Three %s placeholders, filled in order: a path segment, then the code and exchange query
        // values.
        quoteUrlTemplate = apiUrl + prefixOptions.getApiPrefix() + "knowledge/stockQuote/%s?code=%s&exchange=%s";
    }
}
