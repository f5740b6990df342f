/*
 * Standalone main printing Arith.round(Arith.mul(19.90, 100), 2) to the console.
 */
package com.brineria.kaouyu.util;

public class test {
    public static void main(String[] args) {
        System.out.println(Arith.round( Arith.mul(19.90,100),2));
    }
}
