/*
 * Holds a package's read-only fields as parsed from the answer, plus a selection flag the grid can
 * change.
 */
package com.draretec.voice.mine.bean;

/**
 * One top-up package of /sales/charge/list: its id, the coins it buys, its price in yuan and the
 * bonus coins of a first or a normal top-up. isSelected is the grid's own state.
 */
public class TopUpProportion {
    private int id;
    private int coin;
    /**
     * The price stays the string the server sent.
     */
    private String price;
    private int first_give_coin;
    private int normal_give_coin;
    /**
     * Because the field is transient, Gson neither reads nor writes it, so every parsed package
     * starts unselected.
     */
    private transient boolean isSelected;

    public int getId() { return id; }
    public int getCoin() { return coin; }
    public String getPrice() { return price; }
    public int getFirst_give_coin() { return first_give_coin; }
    public int getNormal_give_coin() { return normal_give_coin; }
    public boolean isSelected() { return isSelected; }
    public void setSelected(boolean selected) { isSelected = selected; }
}
