/*
 * Lists the hash algorithms that can be named by number, with NONE as 0. forNumber and
 * internalValueMap turn a number read from a message back into a constant, and getNumber gives the
 * number to write.
 */
package com.galravan.photon.im.message;

/**
 * <pre>
 *哈希算法
 * </pre>
 */
public enum HashAlgorithm implements com.google.protobuf.Internal.EnumLite {
  /**
   * <code>NONE = 0;</code>
   */
  NONE(0),
  /**
   * <pre>
   *md5
   * </pre>
   *
   * <code>MD5 = 1;</code>
   */
  MD5(1),
  /**
   * <pre>
   *sha1
   * </pre>
   *
   * <code>SHA1 = 2;</code>
   */
  SHA1(2),
  /**
   * <pre>
   *sha256
   * </pre>
   *
   * <code>SHA256 = 3;</code>
   */
  SHA256(3),
  /**
   * UNRECOGNIZED holds -1 and is never returned by forNumber.
   */
  UNRECOGNIZED(-1),

  ;

  private static final com.google.protobuf.Internal.EnumLiteMap<HashAlgorithm>
      internalValueMap =
      new com.google.protobuf.Internal.EnumLiteMap<HashAlgorithm>() {
        public HashAlgorithm findValueByNumber(int number) {
          return HashAlgorithm.forNumber(number);
        }
      };

  private final int value;

  private HashAlgorithm(int value) {
    this.value = value;
  }

  /**
   * Any number other than 0 to 3 gives null, not UNRECOGNIZED.
   */
  public static HashAlgorithm forNumber(int value) {
    switch (value) {
      case 0:
        return NONE;
      case 1:
        return MD5;
      case 2:
        return SHA1;
      case 3:
        return SHA256;
      default:
        return null;
    }
  }

  @Override
  public final int getNumber() {
    return value;
  }

}
