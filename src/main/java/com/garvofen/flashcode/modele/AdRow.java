package com.garvofen.flashcode.modele;

/**
 * A row of the loyalty card list that shows an ad banner.
 */
public class AdRow extends GeneralRow {

    public AdRow() {
    }
}
