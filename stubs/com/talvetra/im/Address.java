// Stand-in for the IMJ client SDK's server address (com.talvetra.im).
package com.talvetra.im;

public class Address {
    private final String host;
    private final int port;

    public Address(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() { return host; }

    public int getPort() { return port; }
}
