package unnamed;

/**
 * Interfejs laczacy klasy z etykieta.
 */
public interface Labeled {

    /**
     * Metoda zwracajaca etykiete.
     */
    public String label();
}
