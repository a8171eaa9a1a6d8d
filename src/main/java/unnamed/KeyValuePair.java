/*
 * Plain mutable holder pairing one key string with one value string.
 */
package unnamed;

public class KeyValuePair {
    public String key;
    public String value;
}
