// Replacement for Realm's library, whose engine runs only on Android's native libraries: which file in the
// files dir a Realm reads, and the key that it is encrypted with (none: plain).
package io.realm;

public class RealmConfiguration {
    final String name;
    final byte[] key;

    private RealmConfiguration(String name, byte[] key) {
        this.name = name;
        this.key = key;
    }

    public static class Builder {
        private String name = "default.realm";
        private byte[] key;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Any key length is accepted here; Realm rejects a key that is not 64 bytes.
         */
        public Builder encryptionKey(byte[] key) {
            this.key = key;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name, key);
        }
    }
}
