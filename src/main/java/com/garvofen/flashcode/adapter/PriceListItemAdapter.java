package com.garvofen.flashcode.adapter;

/**
 * Adapter type of the product sheet's offer list. The sheet (ProductDetailActivity) builds its
 * offer rows itself from list_item_price, so no instance is made.
 */
public class PriceListItemAdapter {
}
