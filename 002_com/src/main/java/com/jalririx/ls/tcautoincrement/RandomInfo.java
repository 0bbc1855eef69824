package com.jalririx.ls.tcautoincrement;

/**
 * Details of a random incrementer #(R[MIN]/[MAX]:[PADDING]): values drawn from min to max,
 * padded to padding digits.
 */
class RandomInfo
{
    long min;
    long max;
    int padding = 1;
}
