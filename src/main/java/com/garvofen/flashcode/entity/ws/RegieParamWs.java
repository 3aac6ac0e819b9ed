/*
 * Holds advertising settings read by Jackson from a JSON payload: a list of Regie entries under
 * "adv", a numeric delay and several post-scan settings, with unknown keys skipped. Each Regie
 * names its network in a string that its is-methods compare against the constants below, so
 * payload values must match those constants exactly. hasSelectedRegie reports whether the list
 * holds any entry.
 */
package com.garvofen.flashcode.entity.ws;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegieParamWs {

    /**
     * TextUtils.equals compares these case-sensitively, so the mixed casing (for example "inmobi"
     * against "Mobfox") must match the payload exactly.
     */
    public static final String REGIE_VALUE_ADMOBS = "adMobs";
    public static final String REGIE_VALUE_MOBPARTNER = "Mobpartner";
    public static final String REGIE_VALUE_MOBFOX = "Mobfox";
    public static final String REGIE_VALUE_INMOBI = "inmobi";
    public static final String REGIE_VALUE_INTERNE = "Interne";
    public static final String REGIE_VALUE_NOAD = "NoAd";

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Regie {

        @JsonProperty("regie")
        public String regie;
        @JsonProperty("image")
        public String image;
        @JsonProperty("url")
        public String url;

        public String getRegie() {
            return regie;
        }

        public void setRegie(String regie) {
            this.regie = regie;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * TextUtils.equals is null-safe, so when regie is null every is-method returns false
         * instead of throwing.
         */
        public boolean isAdMobs(){
            return TextUtils.equals(this.regie , REGIE_VALUE_ADMOBS);
        }

        public boolean isMobpartner(){
            return TextUtils.equals(this.regie , REGIE_VALUE_MOBPARTNER);
        }

        public boolean isInmobi(){
            return TextUtils.equals(this.regie , REGIE_VALUE_INMOBI);
        }

        public boolean isMobFox(){
            return TextUtils.equals(this.regie , REGIE_VALUE_MOBFOX);
        }

        public boolean isInterne(){
            return TextUtils.equals(this.regie , REGIE_VALUE_INTERNE);
        }

        public boolean isNoad(){
            return TextUtils.equals(this.regie , REGIE_VALUE_NOAD);
        }
    }

    /**
     * Starts as an empty list, so hasSelectedRegie returns false when the payload has no "adv"
     * key. hasSelectedRegie needs this list to be non-null.
     */
    @JsonProperty("adv")
    private List<Regie> adv = new ArrayList<RegieParamWs.Regie>();
    /**
     * Parsed as a double, while "delay_postscan" is kept as a String.
     */
    @JsonProperty("delay")
    private double delay;
    @JsonProperty("regie_postscan")
    private String regiePostScan;
    @JsonProperty("image_postscan")
    private String imagePostScan;
    @JsonProperty("url_postscan")
    private String urlPostScan;
    @JsonProperty("url_noAdv_postscan")
    private List<String> urlNoAdvPostScan;
    @JsonProperty("delay_postscan")
    private String delayPostScan;

    public List<Regie> getAdv() {
        return adv;
    }

    public void setAdv(List<Regie> adv) {
        this.adv = adv;
    }

    public double getDelay() {
        return delay;
    }

    /**
     * True when at least one Regie is listed, whichever network it names and whether or not that
     * name matches a constant.
     */
    public boolean hasSelectedRegie(){
        return !this.adv.isEmpty();
    }

}
