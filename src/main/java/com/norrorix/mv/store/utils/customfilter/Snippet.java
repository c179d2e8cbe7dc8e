/*
 * Declares a main entry point whose body is empty.
 */
package com.norrorix.mv.store.utils.customfilter;

public class Snippet {
    public static void main(String[] args) {

       
    }
}
