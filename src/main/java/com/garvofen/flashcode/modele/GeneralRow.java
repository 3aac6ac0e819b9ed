package com.garvofen.flashcode.modele;

import java.io.Serializable;

/**
 * A row of the loyalty card list: an ad row or a card row. It holds no stored field, since the
 * card entity extends it.
 */
public class GeneralRow implements Serializable {

    public GeneralRow() {
    }
}
