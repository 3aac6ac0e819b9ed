/*
 * Plain mutable record of eight String values, idPos, name, price, address, distance,
 * distributeur, promoPrice and promoCondition, each with a getter and a setter. Nothing is parsed
 * or validated, so values such as price or distance keep whatever text form the caller passes.
 */
package com.garvofen.flashcode.adapter;

public class DataModel {

    /**
     * Package-private fields, so classes in this package can also read and write them directly,
     * besides using the accessors.
     */
    String idPos, name, price,address,distance,distributeur,promoPrice;
    String promoCondition;

    /**
     * Stores the arguments as given, nulls included; the last one, prompCondition, goes into
     * promoCondition.
     */
    public DataModel(String idPos,String name, String price, String address, String distance, String distributeur,String promoPrice,String prompCondition) {
        this.idPos=idPos;
        this.name=name;
        this.price=price;
        this.address=address;
        this.distance=distance;
        this.distributeur=distributeur;
        this.promoPrice=promoPrice;
        this.promoCondition=prompCondition;
    }

    public String getName() {
        return name;
    }
    public String getPrice(){
        return price;
    }
    public void setPrice(String price){
        this.price=price;
    }
    public String getAddress() {

        return address;
    }
    public void setAddress(String address){
        this.address=address;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getDistance() {

        return distance;
    }
    public void setDistance(String distance){
        this.distance=distance;
    }
    public String getIdPos() {

        return idPos;
    }
    public void setIdPos(String idPos){
        this.idPos=idPos;
    }

    public String getDistributeur() {
        return distributeur;
    }

    public void setDistributeur(String distributeur) {
        this.distributeur = distributeur;
    }

    public String getPromoPrice() {
        return promoPrice;
    }

    public void setPromoPrice(String promoPrice) {
        this.promoPrice = promoPrice;
    }

    public String getPromoCondition() {
        return promoCondition;
    }

    public void setPromoCondition(String promoCondition) {
        this.promoCondition = promoCondition;
    }
}
