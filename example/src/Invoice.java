package demo;

/**
 * An invoice with its net total.
 */
public class Invoice {

    private final long netCents;

    public Invoice(long netCents) { this.netCents = netCents; }

    public long totalCents() {
        return Math.round(netCents * 1.19);
    }
}
