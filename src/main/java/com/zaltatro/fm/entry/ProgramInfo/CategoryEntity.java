/*
 * Holds a category's integer key, name, color string and bold flag. The constructors set the key
 * and name and optionally the color, and leave bold at 0.
 */
package com.zaltatro.fm.entry.ProgramInfo;

public class CategoryEntity {
    public CategoryEntity(){
        
    }
    
    public CategoryEntity(int id, String name, String color){
        this.category_key = id;
        this.category_name = name;
        this.color = color;
    }
    
    public CategoryEntity(int id, String name) {
        this.category_key = id;
        this.category_name = name;
    }

    public int category_key;
    public String category_name;
    public String color;
    public int bold;


}
