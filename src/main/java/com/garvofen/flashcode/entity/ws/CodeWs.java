/*
 * Holds one scan as the server sends it. Jackson fills the protected fields through their
 * @JsonProperty names, since the classes have no setters, and @JsonIgnoreProperties on the outer
 * class and on each nested class drops keys that are not mapped. The nested CodeService carries
 * the product data, with up to three Offer objects and a list of PrixGeo shop prices. Yes/no flags
 * stay as strings and are read as booleans through isFavourite and isFood. Each nested type also
 * implements Serializable, which Java serialization of a CodeWs requires for its non-null fields.
 */
package com.garvofen.flashcode.entity.ws;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Server record for a scan, bound by Jackson. The product data found for the code comes in
 * code_service. Serializable, since screens pass it to each other under "product".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CodeWs implements Serializable {

    /**
     * A primitive int, so a missing local_id key leaves 0.
     */
    @JsonProperty("local_id")
    protected int codeId;

    /**
     * Kept as text, separate from the numeric local_id.
     */
    @JsonProperty("idscan")
    protected String idScan;

    /**
     * Date in dbDateTimeFormat (yyyy-MM-dd HH:mm:ss).
     */
    @JsonProperty("update_date")
    protected String date;

    @JsonProperty("code_content")
    protected String content;

    /**
     * Stored as int like latitude_scan; when either key is absent the field stays 0.
     */
    @JsonProperty("latitude_scan")
    protected int latitudeScan;

    @JsonProperty("longitude_scan")
    protected int longitudeScan;

    @JsonProperty("label")
    protected String title;

    /**
     * Format id kept as text, beside the format name held in format.
     */
    @JsonProperty("idcode_format")
    protected String idCodeformat;

    @JsonProperty("format")
    protected String format;

    /**
     * Numeric scan type, separate from the textual kind held in typeStr.
     */
    @JsonProperty("idscan_type")
    protected int idScanType;

    /**
     * One of product, website, URL, phone, sms, text, geo, location, email, event, contact.
     */
    @JsonProperty("type")
    protected String typeStr;

    /**
     * "yes" or "no".
     */
    @JsonProperty("is_favourite")
    protected String favourite;

    @JsonProperty("status")
    protected String status;

    /**
     * "yes" or "no".
     */
    @JsonProperty("is_food")
    protected String food;

    /**
     * Nested object bound to CodeService under its own ignoreUnknown rule; null when code_service
     * is absent.
     */
    @JsonProperty("code_service")
    protected CodeService codeService;

    public int getCodeId() {
        return codeId;
    }

    public String getIdScan() {
        return idScan;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public int getLatitudeScan() {
        return latitudeScan;
    }

    public int getLongitudeScan() {
        return longitudeScan;
    }

    public String getTitle() {
        return title;
    }

    public String getIdCodeformat() {
        return idCodeformat;
    }

    public String getFormat() {
        return format;
    }

    public int getIdScanType() {
        return idScanType;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public boolean isFavourite() {
        // True only for exactly "yes". A value of "no", any other text or a missing key gives
        // false, because TextUtils.equals handles null.
        return TextUtils.equals(favourite, "yes");
    }

    public String getStatus() {
        return status;
    }

    public boolean isFood() {
        // Same rule as isFavourite: only "yes" gives true, and null gives false.
        return TextUtils.equals(food, "yes");
    }

    public CodeService getCodeService() {
        return codeService;
    }

    /**
     * What the product service knows about the code. A note of "No Product" means the product is
     * unknown. Prices are numbers written as strings.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CodeService implements Serializable {

        @JsonProperty("title")
        protected String title;
        @JsonProperty("note")
        protected String note;
        @JsonProperty("picture")
        protected String picture;
        @JsonProperty("description")
        protected String description;
        @JsonProperty("price_itunes")
        protected String priceiTunes;
        /**
         * Offers come as three fixed keys, off0 to off2, rather than a JSON array, and each one is
         * null when its key is absent.
         */
        @JsonProperty("off0")
        protected Offer off0;
        @JsonProperty("off1")
        protected Offer off1;
        @JsonProperty("off2")
        protected Offer off2;
        @JsonProperty("prix_moyen")
        protected String prixMoyen;
        /**
         * JSON array mapped to PrixGeo objects; null when the key is absent.
         */
        @JsonProperty("prix_geo")
        protected List<PrixGeo> prixGeo;
        @JsonProperty("ingredients")
        protected String ingredients;
        @JsonProperty("trace")
        protected String trace;
        @JsonProperty("allergens")
        protected String allergens;
        @JsonProperty("fiber")
        protected String fiber;
        @JsonProperty("proteins")
        protected String proteins;
        @JsonProperty("iron")
        protected String iron;
        @JsonProperty("magnesium")
        protected String magnesium;
        @JsonProperty("energy")
        protected String energy;
        @JsonProperty("sugars")
        protected String sugars;
        @JsonProperty("sugars_info")
        protected String sugarsInfo;
        @JsonProperty("salt")
        protected String salt;
        @JsonProperty("salt_info")
        protected String saltInfo;
        @JsonProperty("saturated_fat")
        protected String saturatedFat;
        @JsonProperty("saturated_fat_info")
        protected String saturatedFatInfo;
        /**
         * Kept as a string and never parsed here.
         */
        @JsonProperty("nb_additifs")
        protected String nbAdditifs;
        /**
         * JSON array of strings.
         */
        @JsonProperty("additifs")
        protected List<String> additifs;
        /**
         * Nutri-Score letter, "a" to "e".
         */
        @JsonProperty("nutriscore")
        protected String nutriscore;

        public String getTitle() {
            return title;
        }

        public String getNote() {
            return note;
        }

        public String getPicture() {
            return picture;
        }

        public String getDescription() {
            return description;
        }

        public String getPriceiTunes() {
            return priceiTunes;
        }

        public Offer getOff0() {
            return off0;
        }

        public Offer getOff1() {
            return off1;
        }

        public Offer getOff2() {
            return off2;
        }

        public String getPrixMoyen() {
            return prixMoyen;
        }

        /**
         * Returns the list that Jackson built, not a copy, so changes made through it change this
         * record.
         */
        public List<PrixGeo> getPrixGeo() {
            return prixGeo;
        }

        public String getIngredients() {
            return ingredients;
        }

        public String getTrace() {
            return trace;
        }

        public String getAllergens() {
            return allergens;
        }

        public String getFiber() {
            return fiber;
        }

        public String getProteins() {
            return proteins;
        }

        public String getIron() {
            return iron;
        }

        public String getMagnesium() {
            return magnesium;
        }

        public String getEnergy() {
            return energy;
        }

        public String getSugars() {
            return sugars;
        }

        public String getSugarsInfo() {
            return sugarsInfo;
        }

        public String getSalt() {
            return salt;
        }

        public String getSaltInfo() {
            return saltInfo;
        }

        public String getSaturatedFat() {
            return saturatedFat;
        }

        public String getSaturatedFatInfo() {
            return saturatedFatInfo;
        }

        public String getNbAdditifs() {
            return nbAdditifs;
        }

        /**
         * Returns the stored list itself, which is null when the key was absent.
         */
        public List<String> getAdditifs() {
            return additifs;
        }

        public String getNutriscore() {
            return nutriscore;
        }
    }

    /**
     * One seller's offer for the product.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Offer implements Serializable {

        @JsonProperty("price")
        protected String price;
        @JsonProperty("seller_name")
        protected String sellerName;
        @JsonProperty("url")
        protected String url;

        public String getPrice() {
            return price;
        }

        public String getSellerName() {
            return sellerName;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * A price seen in a shop near the device. promotion_prix is absent when there is no promotion.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PrixGeo implements Serializable {

        @JsonProperty("distributeur")
        protected String distributeur;
        @JsonProperty("prix")
        protected String prix;
        @JsonProperty("ville")
        protected String ville;
        @JsonProperty("distance")
        protected String distance;
        @JsonProperty("promotion_prix")
        protected String promotionPrix;
        /**
         * Read together with promotion_prix; both are strings as received.
         */
        @JsonProperty("promotion_condition")
        protected String promotionCondition;

        public String getDistributeur() {
            return distributeur;
        }

        public String getPrix() {
            return prix;
        }

        public String getVille() {
            return ville;
        }

        public String getDistance() {
            return distance;
        }

        public String getPromotionPrix() {
            return promotionPrix;
        }

        public String getPromotionCondition() {
            return promotionCondition;
        }
    }
}
