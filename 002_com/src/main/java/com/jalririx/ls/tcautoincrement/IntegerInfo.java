package com.jalririx.ls.tcautoincrement;

/**
 * Details of an integer incrementer #(N[START]:[PADDING] [REPEATS]/[INCREMENT]): each value is
 * repeated, then stepped by increment, and written in decimal (or hex) padded to padding digits.
 */
class IntegerInfo
{
    long start;
    int duplicates;
    int increment = 1;
    int padding = 1;
    boolean hex;
}
