package base.device.core.info;

/**
 * Device facts shared with the server. The salt is one fixed value that the request encryption
 * (EncryptInterceptor) mixes into each AES key; the server mixes in the same value to decrypt.
 */
public class DeviceInfo {
    private static final String SALT = "zao_device_salt_v1";

    public static String getSalt() {
        return SALT;
    }
}
