/*
 * Holds device-level identifiers (fuuid, uuid, user account, location) and a list of SimCard
 * entries. All access to the card list goes through synchronized methods. getCards hands out a
 * list of clones, so callers cannot alter the stored cards. The scalar fields are volatile so that
 * single reads and writes need no lock.
 */
package com.letv.tracker.env;

import java.util.ArrayList;
import java.util.List;

public class Phone {
    private List<SimCard> cards = new ArrayList<SimCard>();
    /**
     * fuuid and uuid default to the empty string, while userAccount and location start as null.
     */
    private volatile String fuuid = "";
    private volatile String uuid = "";

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(final String userAccount) {
        this.userAccount = userAccount;
    }

    private volatile String userAccount;

    public String getFuuid() {
        return fuuid;
    }

    public void setFuuid(final String fuuid) {
        this.fuuid = fuuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    public synchronized void add(final SimCard card) {
        this.cards.add(card);
    }

    /**
     * Returns a new ArrayList of cloned cards, so changes to the returned list or its cards never
     * reach this Phone.
     */
    public synchronized List<SimCard> getCards() throws CloneNotSupportedException {
        return getCardsClone();
    }

    /**
     * Removes the card at index cardid and, if card is non-null, inserts it at the same position.
     * For example, [A,B,C] with (1,D) gives [A,D,C], and with (1,null) gives [A,C]. An index
     * outside the list makes List.remove throw IndexOutOfBoundsException.
     */
    public synchronized void replaceCard(final int cardid, final SimCard card) {
        this.cards.remove(cardid);
        if (card != null) this.cards.add(cardid, card);
    }

    private volatile String location;

    public void setLocation(final String location) {
        this.location = location;
    }

    public String getLocation() {
        return this.location;
    }

    /**
     * True when every card reports its required fields; an empty card list also yields true.
     */
    public boolean hasRequiredFields() {
        for (final SimCard c : this.cards) {
            if (!c.hasRequiredFields()) return false;
        }
        return true;
    }

    /**
     * SimCard.clone is a shallow copy, but all its fields are Strings, so each copy is independent
     * of the stored card.
     */
    private List<SimCard> getCardsClone() throws CloneNotSupportedException {
        final List<SimCard> clone = new ArrayList<SimCard>();
        for (final SimCard c : this.cards) {
            clone.add((SimCard) c.clone());
        }
        return clone;
    }
}
