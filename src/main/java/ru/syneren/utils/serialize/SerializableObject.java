/*
 * Base for objects that convert themselves to and from a string and print as that string.
 */
package ru.syneren.utils.serialize;

abstract public class SerializableObject {
    public abstract String serialize();
    public abstract void deserialize(String serializedData);

    public String toString(){
        return serialize();
    }
}
