/*
 * Holds a member account as Jackson reads it from the web-service JSON, with each quoted key
 * filling the field below it and unknown keys ignored. Every value is a string, ids and opt-in
 * flags included, and stays null when its key is missing. The class is read-only through getters,
 * except for the password, which setPassword can replace on a parsed object.
 */
package com.garvofen.flashcode.entity.ws;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Server record for a member account, bound by Jackson. The authentication token it carries
 * opens the session.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberWs implements Serializable {

    @JsonProperty("idmember")
    protected String idMember;

    @JsonProperty("firstname")
    protected String firstname;

    @JsonProperty("lastname")
    protected String lastname;

    @JsonProperty("birthdate")
    protected String birthdate;

    @JsonProperty("email")
    protected String email;

    @JsonProperty("gender")
    protected String gender;

    /**
     * The wire key is lc2, so the name languageCode exists only on the Java side.
     */
    @JsonProperty("lc2")
    protected String languageCode;

    /**
     * The key keeps the server's spelling authentification_token; correcting it here would leave
     * the field null after every parse.
     */
    @JsonProperty("authentification_token")
    protected String authenticationToken;

    @JsonProperty("username")
    protected String username;

    @JsonProperty("password")
    protected String password;

    /**
     * Bank details come in two forms, bic and iban here and the four rib_ fields below. Each is a
     * separate nullable string, and nothing here checks that either set is complete.
     */
    @JsonProperty("bic")
    protected String bic;

    @JsonProperty("iban")
    protected String iban;

    @JsonProperty("rib_account")
    protected String ribAccount;

    @JsonProperty("rib_bank")
    protected String ribBank;

    @JsonProperty("rib_branch")
    protected String ribBranch;

    @JsonProperty("rib_key")
    protected String ribKey;

    @JsonProperty("paypal_account")
    protected String paypalAccount;

    @JsonProperty("optin")
    protected String optin;

    @JsonProperty("optin_partner")
    protected String optinPartner;

    public String getIdMember() {
        return idMember;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getBic() {
        return bic;
    }

    public String getIban() {
        return iban;
    }

    public String getRibAccount() {
        return ribAccount;
    }

    public String getRibBank() {
        return ribBank;
    }

    public String getRibBranch() {
        return ribBranch;
    }

    public String getRibKey() {
        return ribKey;
    }

    public String getPaypalAccount() {
        return paypalAccount;
    }

    public String getOptin() {
        return optin;
    }

    public String getOptinPartner() {
        return optinPartner;
    }

    /**
     * This is the only mutator, so the password is the one field that can change after parsing
     * without a new JSON round trip.
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
