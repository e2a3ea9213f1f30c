/*
 * Holds a location's integer key, name, color string and bold flag. The constructors set the key
 * and name and optionally the color, and never set bold, so it stays 0.
 */
package com.zaltatro.fm.entry.ProgramInfo;

public class LocationEntity {
    public LocationEntity(){
        
    }
    
    public LocationEntity(int id, String name, String color){
        this.location_key = id;
        this.location_name = name;
        this.color = color;
    }
    
    public LocationEntity(int id, String name){
        this.location_key = id;
        this.location_name = name;
    }
    
    public int location_key;

    public String location_name;
    
    public String color;
    public int bold;
}
