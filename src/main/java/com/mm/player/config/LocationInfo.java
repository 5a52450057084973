package com.mm.player.config;

/** Where the player's network is, as the stats server reported it; added to play reports. */
public class LocationInfo {
    public String city;
    public String province;
    public String isp;
    public String ip;
}
