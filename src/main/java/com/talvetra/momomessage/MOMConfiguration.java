package com.talvetra.momomessage;

/**
 * Connection settings of the MOM client: server host and port, app key, extra auth data and the
 * client protocol version.
 */
public class MOMConfiguration {

    private final String host;
    private final int port;
    private String ak;
    private String data;
    private int clientVersion = 2;

    public MOMConfiguration(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getAk() {
        return ak;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getClientVersion() {
        return clientVersion;
    }
}
