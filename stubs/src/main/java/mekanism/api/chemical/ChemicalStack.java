// Stand-in for Mekanism 10.7's API: an amount of one chemical, in millibuckets.
package mekanism.api.chemical;

public final class ChemicalStack {
    private final Chemical chemical;
    private final long amount;

    public ChemicalStack(Chemical chemical, long amount) {
        this.chemical = chemical;
        this.amount = amount;
    }

    public Chemical getChemical() { return chemical; }
    public long getAmount() { return amount; }
}
