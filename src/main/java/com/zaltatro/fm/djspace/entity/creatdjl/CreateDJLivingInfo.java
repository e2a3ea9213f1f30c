/*
 * Holds a status code, a message and one CreateDJLivingObject as data.
 */
package com.zaltatro.fm.djspace.entity.creatdjl;

public class CreateDJLivingInfo {

    public int status;
    public String msg;
    public CreateDJLivingObject data;
   
}
