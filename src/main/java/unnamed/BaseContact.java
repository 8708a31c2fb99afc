/*
 * Abstract base for contacts that must supply an integer id and a title.
 */
package unnamed;

public abstract class BaseContact implements Titled
{
    public abstract int getId();
    
    public abstract String getTitle();
}
