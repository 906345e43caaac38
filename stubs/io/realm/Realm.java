// Replacement for Realm's library, whose engine runs only on Android's native libraries. A Realm file here
// is UTF-8 text in the app's files dir: the field names separated by tabs, then one object a line. With an
// encryption key it is that text encrypted AES-256-CBC with PKCS#5 padding, the AES key being key bytes
// 0-31 and the IV bytes 32-47; another key fails to open it.
package io.realm;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Realm {
    private static File filesDir;
    private static RealmConfiguration defaultConfiguration;
    private final String[] lines;

    private Realm(String[] lines) {
        this.lines = lines;
    }

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return getInstance(defaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        try {
            // A missing file throws here, whereas Realm creates a new, empty file for it.
            byte[] data = Files.readAllBytes(new File(filesDir, configuration.name).toPath());
            if (configuration.key != null) {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(configuration.key, 0, 32, "AES"),
                        new IvParameterSpec(configuration.key, 32, 16));
                data = cipher.doFinal(data);
            }
            return new Realm(new String(data, StandardCharsets.UTF_8).split("\n"));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot open " + configuration.name, e);
        }
    }

    // The file was read whole when the Realm opened, so nothing stays open to release.
    public void close() {
    }

    /**
     * Builds every object from the text at once, whereas Realm objects read their fields from the
     * file when they are accessed.
     */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        String[] names = lines[0].split("\t");
        RealmResults<E> objects = new RealmResults<>();
        try {
            Field[] fields = new Field[names.length];
            for (int f = 0; f < names.length; f++) {
                fields[f] = RealmQuery.field(clazz, names[f]);
            }
            for (int i = 1; i < lines.length; i++) {
                String[] values = lines[i].split("\t", -1);
                E object = clazz.getDeclaredConstructor().newInstance();
                for (int f = 0; f < fields.length; f++) {
                    fields[f].set(object, values[f]);
                }
                objects.add(object);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read " + clazz.getSimpleName(), e);
        }
        return new RealmQuery<>(objects);
    }
}
