// Stand-in for JEI 19's API: an ingredient JEI shows (an ItemStack, a FluidStack, a ChemicalStack).
package mezz.jei.api.ingredients;

public interface ITypedIngredient<T> {
    T getIngredient();
}
