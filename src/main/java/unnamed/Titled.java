/*
 * Lets an implementing type supply its title through getTitle.
 */
package unnamed;

public interface Titled {
    
    String getTitle();
    
}
