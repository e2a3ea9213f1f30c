/*
 * Holds a ticket price and the charge and paid flags.
 */
package com.zaltatro.fm.entry.chat;

public class CheckPaidInfo {
    public double ticket_price;
    public int is_charge;
    public int paid;
}
