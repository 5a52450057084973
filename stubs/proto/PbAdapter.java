// Stand-in for the scan service's protobuf runtime (proto.*, generated code that no registry serves):
// encodes a message in the protobuf wire format through protobuf-lite.
package proto;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import okio.ByteString;

public abstract class PbAdapter<M> {

    abstract void write(Writer out, M message);

    public final byte[] encode(M message) {
        Writer out = new Writer();
        write(out, message);
        return out.bytes.toByteArray();
    }

    /** Protobuf wire format, written by protobuf-lite's CodedOutputStream. */
    static final class Writer {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final CodedOutputStream out = CodedOutputStream.newInstance(bytes);

        void int32(int field, Integer v) {
            if (v != null) write(() -> out.writeInt32(field, v));
        }

        void float32(int field, Float v) {
            if (v != null) write(() -> out.writeFloat(field, v));
        }

        void bytes(int field, byte[] b) {
            if (b != null) write(() -> out.writeByteArray(field, b));
        }

        void string(int field, String s) {
            if (s != null) write(() -> out.writeString(field, s));
        }

        void byteString(int field, ByteString s) {
            bytes(field, s == null ? null : s.toByteArray());
        }

        <T> void message(int field, PbAdapter<T> adapter, T m) {
            if (m != null) {
                bytes(field, adapter.encode(m));
            }
        }

        private interface Field {
            void write() throws IOException;
        }

        private void write(Field field) {
            try {
                field.write();
                out.flush();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
