package com.jalririx.ls.oran.simnovator.info;

/** Signal measurements of a UE in one statistics sample. */
public class StatsUeRsrp
{
    public Double rsrp;
    public Double snr;
    public Long pci;
    public Double rsrq;
    public Long path_loss;
}
