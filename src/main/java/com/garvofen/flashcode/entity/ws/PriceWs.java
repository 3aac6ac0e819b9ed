/*
 * Holds one offer as three strings (URL, price and seller name), read and written through plain
 * accessors. It carries no Jackson annotations, and the price stays text that callers must parse
 * themselves.
 */
package com.garvofen.flashcode.entity.ws;

import java.io.Serializable;

public class PriceWs implements Serializable {

    protected String _urlOffer;
    protected String _priceOffer;
    protected String _sellerNameOffer;

    public String getUrlOffer() {
        return _urlOffer;
    }

    public void setUrlOffer(String urlOffer) {
        _urlOffer = urlOffer;
    }

    public String getPriceOffer() {
        return _priceOffer;
    }

    public void setPriceOffer(String priceOffer) {
        _priceOffer = priceOffer;
    }

    public String getSellerNameOffer() {
        return _sellerNameOffer;
    }

    public void setSellerNameOffer(String sellerNameOffer) {
        _sellerNameOffer = sellerNameOffer;
    }
}
