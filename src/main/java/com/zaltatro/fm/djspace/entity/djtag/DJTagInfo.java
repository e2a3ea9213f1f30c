/*
 * Holds a status code, a message and a DataObject payload, without behavior.
 */
package com.zaltatro.fm.djspace.entity.djtag;

public class DJTagInfo {
    public int status;
    public String msg;
    public DataObject data;

}
