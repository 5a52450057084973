/*
 * Resolves hostnames for OkHttp by mapping two fixed hostnames to substitute hosts and resolving
 * those instead. Any other name, or a null substitute, falls back to the system resolver.
 * HttpRequester.postFormWithDns plugs it into its client.
 */
package app.http;

import sdk.core.codec.StringDecoder;
import sdk.core.network.log.HttpLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

/**
 * 自定义dns
 */
public class CustomDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        HttpLog.log(StringDecoder.decode(new byte[]{}) + hostname);
        // On a match the decoded substitute is resolved. getAllByName throws UnknownHostException
        // rather than returning null, so the null checks only take effect when the substitute
        // string is null.
        if (StringDecoder.decode(new byte[]{}).equals(hostname)) {
            String temp = StringDecoder.decode(new byte[]{});
            InetAddress[] addresses = null;
            if (temp != null) {
                addresses = InetAddress.getAllByName(temp);
            }
            if (addresses != null) {
                return Arrays.asList(addresses);
            }
        }
        if (StringDecoder.decode(new byte[]{}).equals(hostname)) {
            String temp = StringDecoder.decode(new byte[]{});
            InetAddress[] addresses = null;
            if (temp != null) {
                addresses = InetAddress.getAllByName(temp);
            }
            if (addresses != null) {
                return Arrays.asList(addresses);
            }
        }
        return Dns.SYSTEM.lookup(hostname);
    }
}
