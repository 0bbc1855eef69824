package com.jalririx.ls.oran.simnovator.info;

import java.util.ArrayList;

/** The O-RU information of a Simnovator: its source MAC addresses (PRODUCT 89: {"mac":[...]}). */
public class OruInfoResponse
{
    public ArrayList<String> mac = new ArrayList<>();
}
