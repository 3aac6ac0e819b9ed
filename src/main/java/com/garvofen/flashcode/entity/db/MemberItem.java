/*
 * Stores the member's account as an ORMLite row: identity, login data, profile, bank and PayPal
 * payout details, opt-in choices and a sync flag. Rows come either from the two-argument
 * constructor, which takes just an email and password and fills in the device language, or from
 * the static factory. The factory copies a web-service MemberWs and marks the row with status
 * "on".
 */
package com.garvofen.flashcode.entity.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garvofen.flashcode.entity.ws.MemberWs;

import java.io.Serializable;
import java.util.Locale;

@DatabaseTable
public class MemberItem implements Serializable {

    /**
     * Local key generated by ORMLite on insert; neither constructor nor the factory sets it, so it
     * stays 0 until the row is stored.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * The unique constraint makes the database reject a second row with the same non-null
     * idMember. SQLite lets several NULLs coexist, so rows without an idMember do not clash.
     */
    @DatabaseField(unique = true)
    protected String idMember;

    @DatabaseField
    protected String email;
    @DatabaseField
    private String password;
    @DatabaseField
    private String firstname;
    @DatabaseField
    private String lastname;
    @DatabaseField
    private String gender;
    /**
     * Holds an ISO language code such as "fr", either taken from the device locale by the
     * two-argument constructor or copied from MemberWs.
     */
    @DatabaseField
    protected String languageCode;
    /**
     * The factory does not copy lastUpdate, so it stays null on rows built from MemberWs until
     * setLastUpdate is called.
     */
    @DatabaseField
    private String lastUpdate;
    /**
     * Unique like idMember: two non-null rows with the same token cannot both be stored, but null
     * tokens do not clash.
     */
    @DatabaseField(unique = true)
    protected String authenticationToken;
    @DatabaseField
    private String username;
    @DatabaseField
    private String birthdate;
    /**
     * The factory always sets this to "on"; any other value arrives only through setStatus.
     */
    @DatabaseField
    protected String _status;
    /**
     * False after either constructor and after the factory, so every new member object starts
     * unsynced.
     */
    @DatabaseField
    private boolean synced;
    @DatabaseField
    private String ribBank;
    @DatabaseField
    private String ribBranch;
    @DatabaseField
    private String ribAccount;
    @DatabaseField
    private String ribKey;
    @DatabaseField
    private String iban;
    @DatabaseField
    private String bic;
    @DatabaseField
    private String paypalAccount;
    @DatabaseField
    private String optin;
    @DatabaseField
    private String optinPartner;

    public MemberItem() {

    }

    /**
     * languageCode comes from Locale.getDefault().getLanguage(), so a device set to a French
     * locale gives "fr". All other fields stay null, and id stays 0.
     */
    public MemberItem(String email, String password) {
        this.email = email;
        this.password = password;
        this.languageCode = Locale.getDefault().getLanguage();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIdMember() {
        return idMember;
    }

    public void setIdMember(String idMember) {
        this.idMember = idMember;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstName) {
        this.firstname = firstName;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastName) {
        this.lastname = lastName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getStatus() {
        return _status;
    }

    public void setStatus(String status) {
        this._status = status;
    }

    public String getRibBank() {
        return ribBank;
    }

    public void setRibBank(String ribBank) {
        this.ribBank = ribBank;
    }

    public String getRibBranch() {
        return ribBranch;
    }

    public void setRibBranch(String ribBranch) {
        this.ribBranch = ribBranch;
    }

    public String getRibAccount() {
        return ribAccount;
    }

    public void setRibAccount(String ribAccount) {
        this.ribAccount = ribAccount;
    }

    public String getRibKey() {
        return ribKey;
    }

    public void setRibKey(String ribKey) {
        this.ribKey = ribKey;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public String getBic() {
        return bic;
    }

    public void setBic(String bic) {
        this.bic = bic;
    }

    public String getPaypalAccount() {
        return paypalAccount;
    }

    public void setPaypalAccount(String paypalAccount) {
        this.paypalAccount = paypalAccount;
    }

    public boolean isSynced() {
        return synced;
    }

    public String getOptin() {
        return optin;
    }

    public void setOptin(String optin) {
        this.optin = optin;
    }

    public String getOptinPartner() {
        return optinPartner;
    }

    public void setOptinPartner(String optinPartner) {
        this.optinPartner = optinPartner;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * Copies the MemberWs profile, token, password, bank, PayPal and opt-in fields one-for-one. It
     * does not copy id, lastUpdate or synced. The status is forced to "on" whatever the web object
     * held.
     */
    public static MemberItem getMemberItemFromMemberWs(MemberWs memberWs) {

        MemberItem memberItem = new MemberItem();
        memberItem.setIdMember(memberWs.getIdMember());
        memberItem.setFirstname(memberWs.getFirstname());
        memberItem.setLastname(memberWs.getLastname());
        memberItem.setBirthdate(memberWs.getBirthdate());
        memberItem.setEmail(memberWs.getEmail());
        memberItem.setGender(memberWs.getGender());
        memberItem.setLanguageCode(memberWs.getLanguageCode());
        memberItem.setAuthenticationToken(memberWs.getAuthenticationToken());
        memberItem.setUsername(memberWs.getUsername());
        memberItem.setPassword(memberWs.getPassword());
        memberItem.setBic(memberWs.getBic());
        memberItem.setIban(memberWs.getIban());
        memberItem.setRibAccount(memberWs.getRibAccount());
        memberItem.setRibBank(memberWs.getRibBank());
        memberItem.setRibBranch(memberWs.getRibBranch());
        memberItem.setRibKey(memberWs.getRibKey());
        memberItem.setPaypalAccount(memberWs.getPaypalAccount());
        memberItem.setOptin(memberWs.getOptin());
        memberItem.setOptinPartner(memberWs.getOptinPartner());
        memberItem.setStatus("on");

        return memberItem;
    }
}
