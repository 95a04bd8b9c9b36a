package unnamed;

/** A Kontrahent row as the invoice import looks it up. */
public class Contractor {

    public Integer id;
    public String name;
    public String nip;
}
