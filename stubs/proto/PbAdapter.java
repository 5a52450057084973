// Stand-in for the scan service's protobuf runtime (proto.*, generated code that no registry serves):
// encodes a message in the protobuf wire format.
package proto;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import okio.ByteString;

public abstract class PbAdapter<M> {

    abstract void write(Writer out, M message);

    public final byte[] encode(M message) {
        Writer out = new Writer();
        write(out, message);
        return out.bytes.toByteArray();
    }

    /** Protobuf wire format: varints (type 0), 32-bit floats (type 5), length-delimited (type 2). */
    static final class Writer {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        private void varint(long v) {
            while ((v & ~0x7FL) != 0) {
                bytes.write((int) ((v & 0x7F) | 0x80));
                v >>>= 7;
            }
            bytes.write((int) v);
        }

        void int32(int field, Integer v) {
            if (v != null) {
                varint(field << 3);
                varint(v);
            }
        }

        void float32(int field, Float v) {
            if (v != null) {
                varint(field << 3 | 5);
                int b = Float.floatToIntBits(v);
                for (int i = 0; i < 4; i++) {
                    bytes.write(b >>> (8 * i));
                }
            }
        }

        void bytes(int field, byte[] b) {
            if (b != null) {
                varint(field << 3 | 2);
                varint(b.length);
                bytes.write(b, 0, b.length);
            }
        }

        void string(int field, String s) {
            bytes(field, s == null ? null : s.getBytes(StandardCharsets.UTF_8));
        }

        void byteString(int field, ByteString s) {
            bytes(field, s == null ? null : s.toByteArray());
        }

        <T> void message(int field, PbAdapter<T> adapter, T m) {
            if (m != null) {
                bytes(field, adapter.encode(m));
            }
        }
    }
}
