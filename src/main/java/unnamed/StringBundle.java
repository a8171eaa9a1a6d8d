/*
 * Three loose string slots, each null until a caller assigns it.
 */
package unnamed;

public class StringBundle
{
    public String first = null;
    public String second = null;
    public String third = null;
}
