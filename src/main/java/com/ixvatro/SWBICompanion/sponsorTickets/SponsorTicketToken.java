package com.ixvatro.SWBICompanion.sponsorTickets;

import com.google.gson.Gson;
import com.ixvatro.common.util.DateTimeHelper;

/**
 * A token from the sponsor's checkout page and the time it expires, kept in the preferences.
 */
public class SponsorTicketToken {

    private final String token;
    private final long expirationDate;
    private boolean valid;

    public SponsorTicketToken(String token, long expirationDate) {
        this.token = token;
        this.expirationDate = expirationDate;
    }

    /**
     * The token that serialize() gave, or null for "".
     */
    public static SponsorTicketToken create(String serialized) {
        return serialized.isEmpty() ? null : new Gson().fromJson(serialized, SponsorTicketToken.class);
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public String getToken() {
        return token;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public boolean isTokenExpired() {
        return DateTimeHelper.now() >= expirationDate;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
