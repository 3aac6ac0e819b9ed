package com.garvofen.flashcode.modele;

import com.garvofen.flashcode.entity.db.FidelityCardItem;

/**
 * A row of the loyalty card list that shows a card: the company name as title and the card label
 * as description.
 */
public class MenuItem extends GeneralRow {

    public FidelityCardItem card;
    public String company;
    public String username;

    public MenuItem(FidelityCardItem card) {
        this.card = card;
        this.company = card.getCompany();
        this.username = card.getLabel();
    }
}
