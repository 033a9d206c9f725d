/*
 * Turns an object into Base64 text without line breaks through Java serialization, and back again.
 * deserialize reads what serialize wrote, and both use the NO_WRAP flag.
 */
package ru.syneren.utils.storage;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of Serializable models into Base64 text for SavedInfo.
 */
public abstract class SerializeUtils {

    public static String serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the object stream before toByteArray flushes its buffered data, so the encoded
        // bytes are complete.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Object deserialize(String text) throws IOException, ClassNotFoundException {
        // A class that cannot be found while reading throws ClassNotFoundException, and text that
        // is not valid Base64 fails during decoding.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        }
    }
}
